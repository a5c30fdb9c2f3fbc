/*
 * Serializable response whose fields default to null, so absent JSON keys still decode.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class VerifyPinResp(
    val valid: Boolean? = null,
    val pinStatus: PinStatusResp? = null
)
