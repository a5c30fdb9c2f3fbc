/*
 * Builds the receipt screen shown once a send finishes: the from, to, transfer and fee rows, the
 * total, and for a failed send the transaction-hash row. Values arrive already formatted; a null
 * fee leaves its row out and a null total leaves the total empty.
 */
package io.galdator.crossxsdk.sdk.ui.confirm.presenter

import io.galdator.crossxsdk.sdk.ui.confirm.ConfirmUiRequest
import io.galdator.crossxsdk.sdk.ui.confirm.KeyValueItem

internal class TransactionCompletePresenter {
    fun build(
        fromValue: String,
        toValue: String,
        amountValue: String,
        isFailed: Boolean,
        feeValue: String?,
        totalValue: String?,
        receiptHashLabel: String? = null,
        receiptHashValue: String? = null,
        titleText: String,
        fromLabelText: String,
        toLabelText: String,
        amountLabelText: String,
        feeLabelText: String,
        totalLabelText: String,
        trailingText: String,
    ): ConfirmUiRequest.TransactionComplete = ConfirmUiRequest.TransactionComplete(
        title = titleText,
        items = listOfNotNull(
            KeyValueItem(fromLabelText, fromValue),
            KeyValueItem(toLabelText, toValue, copyable = true),
            KeyValueItem(amountLabelText, amountValue),
            feeValue?.let { KeyValueItem(feeLabelText, it) },
        ),
        isFailed = isFailed,
        totalLabel = totalLabelText,
        totalValue = totalValue.orEmpty(),
        doneButtonText = trailingText,
        txHashLabel = receiptHashLabel,
        txHashValue = receiptHashValue,
    )
}
