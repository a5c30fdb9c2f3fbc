/*
 * Submits a gas-filled transaction, waits for its receipt and turns the outcome into a pair: a
 * completion-screen request and a send response. Control runs from the send use case through a
 * txHash check, then to a receipt wait. A timeout in that wait returns a failed screen at once,
 * and so does a reverted status. Only a successful receipt reaches the fee and total calculation.
 * That calculation falls back to the approval screen's values whenever the receipt lacks data or
 * formatting fails.
 */
package io.galdator.crossxsdk.sdk.internal

import android.app.Activity
import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.gateway.SendTxResp
import io.galdator.crossxsdk.core.types.gateway.UnsignedTx
import io.galdator.crossxsdk.core.utils.ChainMeta
import io.galdator.crossxsdk.sdk.WalletUseCases
import io.galdator.crossxsdk.sdk.ui.confirm.ConfirmUiRequest
import java.math.BigInteger

/**
 * Sends the transaction via [WalletUseCases.sendTransaction], waits for the receipt and builds
 * the completion or failure UI.
 */
internal suspend fun WalletFacadeDelegate.sendWalletTransactionCompletion(
    useCases: WalletUseCases,
    uuid: String,
    txWithGas: UnsignedTx,
    requestedChainId: String,
    baseUrl: String,
    approveReq: ConfirmUiRequest.ApproveTransaction,
    fromValue: String,
    toValue: String,
    activity: Activity,
    nativeSymbol: String,
    chainMeta: ChainMeta?,
): Pair<ConfirmUiRequest.TransactionComplete, SendTxResp> {
    val sendResp = useCases.sendTransaction.execute(
        uuid = uuid,
        tx = txWithGas,
        chainId = requestedChainId,
    )
    // A null or whitespace-only hash counts as a failed send and is thrown, so no receipt wait or
    // screen is built without a hash to track.
    val txHash = sendResp.txHash?.trim().orEmpty()
    if (txHash.isBlank()) {
        throw CROSSxError.TransactionFailed("sendTransaction response missing txHash")
    }

    // Only a timeout is caught here; other errors from the wait reach the caller. On timeout the
    // screen is marked failed even though the transaction may still land, and the response carries
    // the sent hash.
    val receipt = try {
        waitForTxAndGetReceipt(
            txHash = txHash,
            chainId = requestedChainId,
            throwOnFailedStatus = false,
            baseUrl = baseUrl,
        )
    } catch (timeout: CROSSxError.Timeout) {
        return completePresenter.build(
            fromValue = fromValue,
            toValue = toValue,
            amountValue = approveReq.amountValue,
            isFailed = true,
            feeValue = null,
            totalValue = null,
            receiptHashLabel = activity.getString(R.string.crossx_confirm_tx_hash_label),
            receiptHashValue = txHash,
            titleText = activity.getString(R.string.crossx_confirm_transaction_failed_title),
            fromLabelText = activity.getString(R.string.crossx_confirm_from),
            toLabelText = activity.getString(R.string.crossx_confirm_to),
            amountLabelText = activity.getString(R.string.crossx_confirm_transfer),
            feeLabelText = activity.getString(R.string.crossx_confirm_est_fees),
            totalLabelText = activity.getString(R.string.crossx_confirm_total_label),
            trailingText = activity.getString(R.string.crossx_confirm_all_done_failed),
        ) to SendTxResp(txHash = txHash)
    }

    // A null status, such as a receipt without that field, is not treated as a failure and falls
    // through to the success screen.
    val status = extractReceiptStatus(receipt)
    if (status != null && status.isHexZero()) {
        // On-chain revert (status == 0x0).
        return completePresenter.build(
            fromValue = fromValue,
            toValue = toValue,
            amountValue = approveReq.amountValue,
            isFailed = true,
            feeValue = null,
            totalValue = null,
            receiptHashLabel = activity.getString(R.string.crossx_confirm_tx_hash_label),
            receiptHashValue = txHash,
            titleText = activity.getString(R.string.crossx_confirm_transaction_failed_title),
            fromLabelText = activity.getString(R.string.crossx_confirm_from),
            toLabelText = activity.getString(R.string.crossx_confirm_to),
            amountLabelText = activity.getString(R.string.crossx_confirm_transfer),
            feeLabelText = activity.getString(R.string.crossx_confirm_est_fees),
            totalLabelText = activity.getString(R.string.crossx_confirm_total_label),
            trailingText = activity.getString(R.string.crossx_confirm_all_done_failed),
        ) to SendTxResp(txHash = txHash)
    }

    // The fee shown is the receipt's actual fee when it can be extracted and formatted; otherwise
    // it is the fee estimated on the approval request.
    val actualFeeWei = extractActualFeeWei(receipt)
    val displayFeeValue = if (actualFeeWei != null) {
        formatWeiToGweiLabel(actualFeeWei) ?: approveReq.feeValue
    } else {
        approveReq.feeValue
    }
    // The total is the transaction value plus the actual fee in wei, formatted in the native unit
    // with 18 decimals when chain metadata is absent; a value of 1000 and a fee of 500 give 1500
    // wei. An unparseable value counts as zero. Without an actual fee, the plain amount is shown.
    val displayTotalValue = if (actualFeeWei != null) {
        val amountWei = parseQuantityToBigInteger(txWithGas.value) ?: BigInteger.ZERO
        val total = amountWei.add(actualFeeWei)
        formatWeiToNativeLabel(
            wei = total,
            symbol = nativeSymbol,
            decimals = chainMeta?.nativeDecimals ?: 18,
        ) ?: approveReq.amountValue
    } else {
        approveReq.amountValue
    }

    // Prefers the receipt's own hash and keeps the sent hash when the receipt's hash is null or
    // blank.
    val sendRespFinal = SendTxResp(txHash = receipt.transactionHash?.trim().orEmpty().ifBlank { txHash })
    val completeReq = completePresenter.build(
        fromValue = fromValue,
        toValue = toValue,
        amountValue = approveReq.amountValue,
        isFailed = false,
        feeValue = displayFeeValue,
        totalValue = displayTotalValue,
        titleText = activity.getString(R.string.crossx_confirm_transaction_complete_title),
        fromLabelText = activity.getString(R.string.crossx_confirm_from),
        toLabelText = activity.getString(R.string.crossx_confirm_to),
        amountLabelText = activity.getString(R.string.crossx_confirm_transfer),
        feeLabelText = activity.getString(R.string.crossx_confirm_est_fees),
        totalLabelText = activity.getString(R.string.crossx_confirm_total_label),
        trailingText = activity.getString(R.string.crossx_confirm_all_done),
    )
    return completeReq to sendRespFinal
}
