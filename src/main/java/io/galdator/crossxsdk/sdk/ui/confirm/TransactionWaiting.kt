/*
 * Describes a pending-transaction screen with only a title and description, serialized as a
 * ConfirmUiRequest variant.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("transaction_waiting")
data class TransactionWaiting(
    val title: String,
    val description: String
) : ConfirmUiRequest
