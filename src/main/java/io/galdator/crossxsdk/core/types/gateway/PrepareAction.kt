/*
 * Wallet prepare actions, serialized under the kebab-case wire names given by SerialName rather
 * than the constant names.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PrepareAction {
    @SerialName("sign")
    Sign,

    @SerialName("sign-typed-data")
    SignTypedData,

    @SerialName("sign-message")
    SignMessage,

    @SerialName("send")
    Send
}
