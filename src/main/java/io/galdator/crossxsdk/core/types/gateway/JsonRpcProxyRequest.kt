/*
 * Serializable wrapper for a JsonRpcRequest with an optional chainId; decoding requires the
 * request field.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class JsonRpcProxyRequest(
    val chainId: String? = null,
    val request: JsonRpcRequest
)
