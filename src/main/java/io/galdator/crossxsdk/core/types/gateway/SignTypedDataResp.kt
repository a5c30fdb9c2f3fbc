/*
 * Serializable gateway reply carrying a typed-data signature, which stays null when the payload
 * omits it.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
/**
 * Gateway 端响应：SignTypedDataResp。
 */
data class SignTypedDataResp(
    val signature: String? = null
)
