/*
 * Holds the text a confirm screen shows when asking the user to sign typed data, as one
 * serializable ConfirmUiRequest variant.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name tags this variant when it is encoded polymorphically.
 */
@Serializable
@SerialName("signature_request_typed_data")
data class SignatureRequestTypedData(
    val title: String,
    val dappName: String,
    val accountName: String,
    val accountAddress: String,
    val warningText: String,
    val items: List<KeyValueItem>,
    val cancelButtonText: String,
    val confirmButtonText: String
) : ConfirmUiRequest
