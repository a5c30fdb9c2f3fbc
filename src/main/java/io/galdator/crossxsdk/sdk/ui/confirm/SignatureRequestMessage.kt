/*
 * Carries the text of a message-signing confirmation as a ConfirmUiRequest, serialized under
 * "signature_request_message" with all eight string fields required.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("signature_request_message")
public data class SignatureRequestMessage(
    val title: String,
    val dappName: String,
    val accountName: String,
    val accountAddress: String,
    val warningText: String,
    val message: String,
    val cancelButtonText: String,
    val confirmButtonText: String,
) : ConfirmUiRequest {
    public companion object
}
