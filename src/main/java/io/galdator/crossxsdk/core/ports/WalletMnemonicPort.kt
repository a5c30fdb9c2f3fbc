/*
 * Covers a wallet's whole life through suspend calls that each return a gateway response type:
 * creation or migration, address lookup, preparing an action, signing or sending transactions and
 * messages, and withdrawal. Every call suspends, so callers must run them from a coroutine.
 */
package io.galdator.crossxsdk.core.ports

import io.galdator.crossxsdk.core.types.gateway.CreateWalletResp
import io.galdator.crossxsdk.core.types.gateway.GetAddressResp
import io.galdator.crossxsdk.core.types.gateway.GetAddressesResp
import io.galdator.crossxsdk.core.types.gateway.MigrateWalletResp
import io.galdator.crossxsdk.core.types.gateway.PrepareAction
import io.galdator.crossxsdk.core.types.gateway.PrepareResp
import io.galdator.crossxsdk.core.types.gateway.SendTxResp
import io.galdator.crossxsdk.core.types.gateway.SignMessageResp
import io.galdator.crossxsdk.core.types.gateway.SignTxResp
import io.galdator.crossxsdk.core.types.gateway.SignTypedDataResp
import io.galdator.crossxsdk.core.types.gateway.UnsignedTx
import io.galdator.crossxsdk.core.types.gateway.WithdrawWalletResp

/**
 * Wallet lifecycle and signing methods.
 */
interface WalletMnemonicPort {
    suspend fun createWallet(): CreateWalletResp
    suspend fun migrateWallet(pin: String, sub: String): MigrateWalletResp
    suspend fun getAddress(index: Int? = null): GetAddressResp
    suspend fun getAddresses(): GetAddressesResp
    /**
     * Params is an untyped JSON element, so its shape depends on the chosen action and is not
     * checked at compile time.
     */
    suspend fun prepare(action: PrepareAction, params: kotlinx.serialization.json.JsonElement): PrepareResp
    /**
     * Signing and sending take identical arguments; chainId here is a plain String, not a
     * NetworkId.
     */
    suspend fun signTransaction(uuid: String, unsignedTx: UnsignedTx, chainId: String): SignTxResp
    suspend fun sendTransaction(uuid: String, unsignedTx: UnsignedTx, chainId: String): SendTxResp
    /**
     * from is optional for both message and typed-data signing.
     */
    suspend fun signMessage(uuid: String, message: String, from: String? = null): SignMessageResp
    /**
     * Typed data is passed as raw JSON, unlike the plain string message of signMessage.
     */
    suspend fun signTypedData(uuid: String, typedData: kotlinx.serialization.json.JsonElement, chainId: String, from: String? = null): SignTypedDataResp
    /**
     * Withdrawal takes only a confirmation string and no uuid.
     */
    suspend fun withdraw(confirmation: String): WithdrawWalletResp
}
