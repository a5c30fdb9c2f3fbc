/*
 * Offers a simpler wallet interface in which every operation is addressed by a user id and a
 * NetworkId rather than by a request uuid, returning shared SDK result types instead of gateway
 * responses.
 */
package io.galdator.crossxsdk.core.ports

import io.galdator.crossxsdk.core.types.NetworkId
import io.galdator.crossxsdk.core.types.SignatureResult
import io.galdator.crossxsdk.core.types.TransactionParams
import io.galdator.crossxsdk.core.types.TransactionResult

/**
 * Simple wallet provider port for basic wallet operations.
 */
interface WalletProviderPort {
    suspend fun getOrCreateWallet(userId: String, networkId: NetworkId): WalletInfo
    suspend fun signMessage(message: String, userId: String, networkId: NetworkId): SignatureResult
    suspend fun sendTransaction(params: TransactionParams, userId: String, networkId: NetworkId): TransactionResult
    /**
     * The balance comes back as a String, so callers parse it themselves.
     */
    suspend fun getBalance(userId: String, networkId: NetworkId): String
}
