/*
 * The SDK's own WalletProviderPort: runs the user-and-network wallet calls on the wallet facade of
 * the context that made it, with the user's first address (index 0) and the wallet password saved
 * on this device, and without confirmation dialogs.
 */
package io.galdator.crossxsdk.sdk.internalapi

import io.galdator.crossxsdk.core.ports.PortMarkerK
import io.galdator.crossxsdk.core.ports.WalletInfo
import io.galdator.crossxsdk.core.ports.WalletProviderPort
import io.galdator.crossxsdk.core.types.NetworkId
import io.galdator.crossxsdk.core.types.SignatureResult
import io.galdator.crossxsdk.core.types.TransactionParams
import io.galdator.crossxsdk.core.types.TransactionResult
import io.galdator.crossxsdk.core.types.TransactionStatus
import io.galdator.crossxsdk.core.types.gateway.UnsignedTx
import io.galdator.crossxsdk.sdk.internal.WalletFacadeDelegate

internal class InternalCorePortAdapter(
    private val facade: () -> WalletFacadeDelegate,
) : WalletProviderPort, PortMarkerK {

    override suspend fun getOrCreateWallet(userId: String, networkId: NetworkId): WalletInfo {
        val created = facade().createOrMigrateWalletForSignIn(resolveMigrationPin = { null })
        return WalletInfo(address = created.address.orEmpty(), networkId = networkId)
    }

    override suspend fun signMessage(message: String, userId: String, networkId: NetworkId): SignatureResult {
        val address = firstAddress()
        val signed = facade().signMessageWithPassword(message, networkId.value, address)
        return SignatureResult(signed.signature.orEmpty(), address, message, networkId)
    }

    override suspend fun sendTransaction(params: TransactionParams, userId: String, networkId: NetworkId): TransactionResult {
        // TransactionParams.value is a decimal amount in wei; the gateway takes hex quantities.
        val tx = UnsignedTx(
            from = firstAddress(),
            to = params.to,
            value = "0x" + params.value.toBigInteger().toString(16),
            data = params.data,
            gasLimit = params.gasLimit,
            gasPrice = params.gasPrice,
        )
        val sent = facade().sendTransactionWithPassword(tx, networkId.value)
        return TransactionResult(sent.txHash.orEmpty(), TransactionStatus.PENDING, networkId)
    }

    override suspend fun getBalance(userId: String, networkId: NetworkId): String =
        facade().getBalance(firstAddress(), networkId.value)

    private suspend fun firstAddress(): String = facade().getWalletAddress(0).address.orEmpty()
}
