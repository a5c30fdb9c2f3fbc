/*
 * Serializable request body for signing typed data; from defaults to null when omitted.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
internal data class SignTypedDataReq(
    val password: String,
    val uuid: String,
    val from: String? = null,
    val typedData: JsonElement,
)
