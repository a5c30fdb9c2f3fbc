/*
 * Carries the result screen shown once a transaction finishes, serializable as one
 * ConfirmUiRequest variant.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because they have defaults, isFailed and the two tx-hash fields may be absent from input when
 * decoding.
 */
@Serializable
@SerialName("transaction_complete")
data class TransactionComplete(
    val title: String,
    val items: List<KeyValueItem>,
    val isFailed: Boolean = false,
    val totalLabel: String,
    val totalValue: String,
    val doneButtonText: String,
    val txHashLabel: String? = null,
    val txHashValue: String? = null,
) : ConfirmUiRequest
