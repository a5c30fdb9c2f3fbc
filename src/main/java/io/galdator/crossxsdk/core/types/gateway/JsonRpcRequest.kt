/*
 * Models a JSON-RPC request for kotlinx.serialization; any missing field decodes as null.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Keeping id and params as JsonElement accepts any JSON shape for them.
 */
@Serializable
data class JsonRpcRequest(
    val id: JsonElement? = null,
    val jsonrpc: String? = null,
    val method: String? = null,
    val params: JsonElement? = null,
)
