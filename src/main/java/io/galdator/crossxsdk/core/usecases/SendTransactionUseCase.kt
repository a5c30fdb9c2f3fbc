/*
 * Validates a transaction's recipient and amount. Every path then ends by throwing, either an
 * InvalidConfig error or NotImplemented.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.core.ports.WalletProvider
import io.galdator.crossxsdk.core.services.SessionService
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.TransactionParams
import io.galdator.crossxsdk.core.utils.ResourceMessages
import io.galdator.crossxsdk.sdk.internalapi.InternalCorePortAdapter

/**
 * Send transaction use-case.
 */
class SendTransactionUseCase(
    private val sessionTokenResolver: SessionService,
    private val walletProvider: WalletProvider,
) {
    suspend fun sendTransaction(params: TransactionParams): Result<TransactionResult> {
        // The token is fetched but not used; an exception from getToken stops the send before
        // validation.
        sessionTokenResolver.getToken()

        if (params.to.isBlank()) {
            throw CROSSxError.InvalidConfig(
                ResourceMessages.getString(R.string.crossx_tx_empty_recipient),
            )
        }

        // Only the 0x prefix and a total length of 42 are checked, not whether the 40 remaining
        // characters are hex.
        if (!params.to.startsWith("0x") || params.to.length != 42) {
            throw CROSSxError.InvalidConfig(
                ResourceMessages.formatString(R.string.crossx_tx_invalid_eth_address, params.to),
            )
        }

        // The amount must parse as a Long, so "1.5" is rejected while "100" passes.
        if (params.value.isBlank() || params.value.toLongOrNull() == null) {
            throw CROSSxError.InvalidConfig(
                ResourceMessages.formatString(R.string.crossx_tx_invalid_amount, params.value),
            )
        }

        // The internal wallet provider does not support sending transactions
        params.networkId
        // If walletProvider is another type, this cast throws ClassCastException before
        // NotImplemented is reached.
        walletProvider as InternalCorePortAdapter
        throw CROSSxError.NotImplemented
    }
}
