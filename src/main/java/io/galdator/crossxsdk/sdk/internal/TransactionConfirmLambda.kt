/*
 * Drives a transaction from password unlock through send and receipt wait to the request for the
 * final confirm screen, paired with a send response carrying the hash. Errors from unlock or
 * signing, a blank hash, and receipt-wait errors other than a timeout all propagate to the caller.
 * A timeout and a failure status both go to failedRequest, which builds the same layout with the
 * failed title and a hash row instead of fee and total. Fee and total come from the receipt's gas
 * values when both parse; otherwise the quoted approval texts are used.
 */
package io.galdator.crossxsdk.sdk.internal

import android.app.Activity
import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.gateway.SendTxResp
import io.galdator.crossxsdk.core.utils.ChainMeta
import io.galdator.crossxsdk.sdk.types.TransactionReceipt
import io.galdator.crossxsdk.sdk.ui.confirm.ApproveTransaction
import io.galdator.crossxsdk.sdk.ui.confirm.ConfirmUiRequest
import io.galdator.crossxsdk.sdk.ui.confirm.presenter.ConfirmScreenBuilder
import java.math.BigInteger

/**
 * Unlocks the wallet, signs and sends [tx], then waits for its receipt.
 * A timeout or a failure status in the receipt yields the failed-state request;
 * otherwise the measured fee and total are shown on the completion screen.
 *
 * @param approveButtonText carried through unchanged into every built request.
 * @param nativeSymbol symbol used to format the total.
 */
suspend fun SdkService.transactionConfirmLambda(
    activity: Activity,
    tx: TxPrepared,
    approval: ApproveTransaction,
    approveButtonText: String,
    nativeSymbol: String,
    formatter: ChainMeta,
): Pair<ConfirmUiRequest, SendTxResp> {
    val service = useCases()
    // Unlock must finish first, since its password is what signAndSend consumes.
    val password = unlockWallet(activity, service)
    val send = useCases().sendTransaction.signAndSend(
        password, tx.uuid, tx.txWithGas, tx.requestedChainId,
    )
    // A null or whitespace-only hash becomes the empty string, which the blank check below
    // rejects.
    val sentHash = send.txHash?.trim().orEmpty()

    // A response without a transaction hash is a failed send.
    if (sentHash.isBlank()) throw CROSSxError.TransactionFailed("sendTransaction response missing txHash")

    // Only CROSSxError.Timeout is caught here; any other error from the wait propagates.
    val receipt: TransactionReceipt = try {
        awaitTransactionReceipt(sentHash, tx.requestedChainId)
    } catch (e: CROSSxError.Timeout) {
        // No receipt within the wait: show the failed state with the sent hash.
        return Pair(failedRequest(activity, tx, approval, approveButtonText, sentHash), SendTxResp(sentHash))
    }

    val status = receipt.status
    // A receipt without a status counts as success; only a status that isFailureStatus accepts
    // leads to the failed screen.
    if (status != null && isFailureStatus(status)) {
        return Pair(failedRequest(activity, tx, approval, approveButtonText, sentHash), SendTxResp(sentHash))
    }

    val gasUsed = parseQuantity(receipt.gasUsed)
    val gasPrice = parseQuantity(receipt.effectiveGasPrice)
    // The fee is computed only when both values parse. For example, gasUsed 21000 times price
    // 2000000000 gives 42000000000000.
    val fee = if (gasUsed != null && gasPrice != null) gasUsed * gasPrice else null
    // Without measured gas values the quoted texts are kept.
    val feeText = if (fee != null) formatGwei(fee) ?: approval.feeValue else approval.feeValue
    // The transaction value is added to the fee, with a missing or unparsable value counted as
    // zero. No fee means no total.
    val total = fee?.let { (parseQuantity(tx.txWithGas.value) ?: BigInteger.ZERO) + it }
    // If formatting returns null, the text also falls back to the quoted amount.
    val totalText = if (total != null) formatWeiWithSymbol(total, nativeSymbol) ?: approval.amountValue else approval.amountValue
    // Prefers the receipt's hash and falls back to the sent hash when the receipt's is missing or
    // blank.
    val txHash = receipt.transactionHash?.trim().orEmpty().ifBlank { sentHash }

    // Uses the same argument order as failedRequest. Here the fourth argument is false, fee and
    // total are filled, and the hash label and value are null.
    val req = ConfirmScreenBuilder.build(
        tx.fromValue,
        approveButtonText,
        approval.amountValue,
        false,
        feeText,
        totalText,
        null,
        null,
        activity.getString(R.string.crossx_confirm_transaction_complete_title),
        activity.getString(R.string.crossx_confirm_from),
        activity.getString(R.string.crossx_confirm_to),
        activity.getString(R.string.crossx_confirm_transfer),
        activity.getString(R.string.crossx_confirm_est_fees),
        activity.getString(R.string.crossx_confirm_total_label),
        activity.getString(R.string.crossx_confirm_all_done),
    )
    // Returns the receipt-preferred hash, whereas the failed paths return the sent hash.
    return Pair(req, SendTxResp(txHash))
}

/** Failed-state request: no fee or total, with the transaction hash row. */
fun SdkService.failedRequest(
    activity: Activity,
    tx: TxPrepared,
    approval: ApproveTransaction,
    approveButtonText: String,
    txHash: String,
): ConfirmUiRequest = ConfirmScreenBuilder.build(
    tx.fromValue,
    approveButtonText,
    approval.amountValue,
    true,
    null,
    null,
    activity.getString(R.string.crossx_confirm_tx_hash_label),
    txHash,
    activity.getString(R.string.crossx_confirm_transaction_failed_title),
    activity.getString(R.string.crossx_confirm_from),
    activity.getString(R.string.crossx_confirm_to),
    activity.getString(R.string.crossx_confirm_transfer),
    activity.getString(R.string.crossx_confirm_est_fees),
    activity.getString(R.string.crossx_confirm_total_label),
    activity.getString(R.string.crossx_confirm_all_done_failed),
)
