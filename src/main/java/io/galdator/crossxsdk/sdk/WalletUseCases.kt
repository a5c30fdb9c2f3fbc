/*
 * Bundles the core wallet use cases into one immutable value. Wallet creation, migration,
 * recovery, verification, key export, signing, sending, withdrawal and RPC access can then be
 * passed around as a single object. Each property is a dependency that callers take from the
 * bundle, and the bundle itself holds no logic.
 */
package io.galdator.crossxsdk.sdk

import io.galdator.crossxsdk.core.usecases.AddAddressNamesUseCase
import io.galdator.crossxsdk.core.usecases.AddressSourceUseCase
import io.galdator.crossxsdk.core.usecases.ChainRpcUseCase
import io.galdator.crossxsdk.core.usecases.ChangePasswordUseCase
import io.galdator.crossxsdk.core.usecases.CheckWalletPresenceUseCase
import io.galdator.crossxsdk.core.usecases.GetAddressesUseCase
import io.galdator.crossxsdk.core.usecases.GetShareCUseCase
import io.galdator.crossxsdk.core.usecases.MigrateWalletUseCase
import io.galdator.crossxsdk.core.usecases.MnemonicUseCase
import io.galdator.crossxsdk.core.usecases.PrepareUseCase
import io.galdator.crossxsdk.core.usecases.PrivateKeyRequestUseCase
import io.galdator.crossxsdk.core.usecases.RecoverWalletUseCase
import io.galdator.crossxsdk.core.usecases.SendTxUseCase
import io.galdator.crossxsdk.core.usecases.SignMessageUseCase
import io.galdator.crossxsdk.core.usecases.SignTransactionUseCase
import io.galdator.crossxsdk.core.usecases.SignTypedDataUseCase
import io.galdator.crossxsdk.core.usecases.VerifyPasswordUseCase
import io.galdator.crossxsdk.core.usecases.VerifyPinUseCase
import io.galdator.crossxsdk.core.usecases.WalletCreatorUseCase
import io.galdator.crossxsdk.core.usecases.WithdrawUseCase

/**
 * As a data class, equality and hashCode compare all twenty use cases. copy, for example
 * copy(signMessage = other), yields a bundle that differs in that one member and keeps the other
 * nineteen instances. All properties are val, so a bundle never changes after construction.
 * Swapping a use case always means building a new instance.
 */
data class WalletUseCases(
    val createWallet: WalletCreatorUseCase,
    val migrateWallet: MigrateWalletUseCase,
    val getAddress: AddressSourceUseCase,
    val getAddresses: GetAddressesUseCase,
    val checkWallet: CheckWalletPresenceUseCase,
    val verifyPin: VerifyPinUseCase,
    val verifyPassword: VerifyPasswordUseCase,
    val getMnemonic: MnemonicUseCase,
    val getPrivateKey: PrivateKeyRequestUseCase,
    val getShareC: GetShareCUseCase,
    val recoverWallet: RecoverWalletUseCase,
    val changePassword: ChangePasswordUseCase,
    val prepare: PrepareUseCase,
    val signTransaction: SignTransactionUseCase,
    val sendTransaction: SendTxUseCase,
    val signMessage: SignMessageUseCase,
    val signTypedData: SignTypedDataUseCase,
    val withdraw: WithdrawUseCase,
    val setAddressNames: AddAddressNamesUseCase,
    val rpc: ChainRpcUseCase,
)
