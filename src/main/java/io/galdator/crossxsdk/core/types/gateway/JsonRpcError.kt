/*
 * Serializable JSON-RPC error body; code and message both decode to null when absent.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class JsonRpcError(
    val code: Int? = null,
    val message: String? = null,
)
