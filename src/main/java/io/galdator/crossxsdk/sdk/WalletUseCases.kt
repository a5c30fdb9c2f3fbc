/*
 * Bundles the core wallet use cases into one immutable value. Wallet creation, migration,
 * recovery, verification, key export, signing, sending, withdrawal and RPC access can then be
 * passed around as a single object. Each property is a dependency that callers take from the
 * bundle, and the bundle itself holds no logic.
 */
package io.galdator.crossxsdk.sdk

import io.galdator.crossxsdk.core.usecases.AddAddressNamesUseCase
import io.galdator.crossxsdk.core.usecases.ChainRpcResolver
import io.galdator.crossxsdk.core.usecases.ChangePasswordUseCase
import io.galdator.crossxsdk.core.usecases.MigrateWalletUseCase
import io.galdator.crossxsdk.core.usecases.MigrationPinVerifier
import io.galdator.crossxsdk.core.usecases.PasswordVerifier
import io.galdator.crossxsdk.core.usecases.SendTxUseCase
import io.galdator.crossxsdk.core.usecases.PrepareActionUseCase
import io.galdator.crossxsdk.core.usecases.GetShareCUseCase
import io.galdator.crossxsdk.core.usecases.SignPreparedMessageUseCase
import io.galdator.crossxsdk.core.usecases.WalletCreator
import io.galdator.crossxsdk.core.usecases.WalletHolder
import io.galdator.crossxsdk.core.usecases.SignPreparedTypedDataUseCase
import io.galdator.crossxsdk.core.usecases.RecoverWalletUseCase
import io.galdator.crossxsdk.core.usecases.SignPreparedTxUseCase
import io.galdator.crossxsdk.core.usecases.WithdrawWithPasswordUseCase
import io.galdator.crossxsdk.core.usecases.WalletUseCase
import io.galdator.crossxsdk.core.usecases.GetAddressUseCase
import io.galdator.crossxsdk.core.usecases.GetMnemonicUseCase
import io.galdator.crossxsdk.core.usecases.GetPrivateKeyUseCase

/**
 * As a data class, equality and hashCode compare all twenty use cases. copy, for example
 * copy(signMessage = other), yields a bundle that differs in that one member and keeps the other
 * nineteen instances. All properties are val, so a bundle never changes after construction.
 * Swapping a use case always means building a new instance.
 */
internal data class WalletUseCases(
    val createWallet: WalletCreator,
    val migrateWallet: MigrateWalletUseCase,
    val getAddress: GetAddressUseCase,
    val getAddresses: WalletHolder,
    val checkWallet: WalletUseCase,
    val verifyPin: MigrationPinVerifier,
    val verifyPassword: PasswordVerifier,
    val getMnemonic: GetMnemonicUseCase,
    val getPrivateKey: GetPrivateKeyUseCase,
    val getShareC: GetShareCUseCase,
    val recoverWallet: RecoverWalletUseCase,
    val changePassword: ChangePasswordUseCase,
    val prepare: PrepareActionUseCase,
    val signTransaction: SignPreparedTxUseCase,
    val sendTransaction: SendTxUseCase,
    val signMessage: SignPreparedMessageUseCase,
    val signTypedData: SignPreparedTypedDataUseCase,
    val withdraw: WithdrawWithPasswordUseCase,
    val setAddressNames: AddAddressNamesUseCase,
    val rpc: ChainRpcResolver,
)
