/*
 * Holds a JSON-RPC call; params stay raw JSON text, defaulting to an empty array.
 */
package io.galdator.crossxsdk.sdk.types

data class JsonRpcRequest(
    val id: String = "1",
    val jsonrpc: String = "2.0",
    val method: String,
    val params: String = "[]",
)
