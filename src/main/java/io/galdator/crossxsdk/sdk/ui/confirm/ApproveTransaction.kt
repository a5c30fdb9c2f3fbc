/*
 * Holds the labels, values and button text of an approve-transaction confirmation as one
 * ConfirmUiRequest, serialized under the name "approve_transaction".
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * "Approve transaction" confirmation request. `gasItems` may be left out of the
 * serialized form and then defaults to an empty list; every other field is required.
 */
@Serializable
@SerialName("approve_transaction")
public data class ApproveTransaction(
    val title: String,
    val subtitle: String,
    val toLabel: String,
    val toValue: String,
    val networkLabel: String,
    val networkValue: String,
    val feeLabel: String,
    val feeValue: String,
    val gasItems: List<KeyValueItem> = emptyList(),
    val fromValue: String,
    val amountValue: String,
    val approveButtonText: String,
) : ConfirmUiRequest {
    /**
     * The serialization plugin attaches the generated serializer() to this companion, so callers
     * get ApproveTransaction.serializer().
     */
    public companion object
}
