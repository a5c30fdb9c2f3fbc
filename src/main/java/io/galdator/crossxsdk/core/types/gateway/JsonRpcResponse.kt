/*
 * Models a JSON-RPC response for kotlinx serialization; every field defaults to null, so a
 * response missing any key still decodes.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class JsonRpcResponse(
    val error: JsonRpcError? = null,
    val id: JsonElement? = null,
    val jsonrpc: String? = null,
    val result: JsonElement? = null
)
