/*
 * Validates a transaction's recipient and amount, then sends it through the wallet provider for
 * the session's user on the transaction's network; a failed check throws InvalidConfig.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.core.ports.WalletProviderPort
import io.galdator.crossxsdk.core.services.SessionService
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.TransactionParams
import io.galdator.crossxsdk.core.types.TransactionResult
import io.galdator.crossxsdk.core.utils.ResourceMessages

/**
 * Send transaction use-case.
 */
class SendTransactionUseCase(
    private val sessionTokenResolver: SessionService,
    private val walletProvider: WalletProviderPort,
) {
    suspend fun sendTransaction(params: TransactionParams): Result<TransactionResult> {
        // The user id comes from the verified session token; an exception here stops the send
        // before validation.
        val userId = sessionTokenResolver.getVerifiedPayload().sub

        if (params.to.isBlank()) {
            throw CROSSxError.InvalidConfig(
                ResourceMessages.formatMessage(R.string.crossx_tx_empty_recipient),
            )
        }

        // Only the 0x prefix and a total length of 42 are checked, not whether the 40 remaining
        // characters are hex.
        if (!params.to.startsWith("0x") || params.to.length != 42) {
            throw CROSSxError.InvalidConfig(
                ResourceMessages.formatMessage(R.string.crossx_tx_invalid_eth_address, params.to),
            )
        }

        // The amount must parse as a Long, so "1.5" is rejected while "100" passes.
        if (params.value.isBlank() || params.value.toLongOrNull() == null) {
            throw CROSSxError.InvalidConfig(
                ResourceMessages.formatMessage(R.string.crossx_tx_invalid_amount, params.value),
            )
        }

        return runCatching { walletProvider.sendTransaction(params, userId, params.networkId) }
    }
}
