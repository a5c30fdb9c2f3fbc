/*
 * Models an eth_getTransactionReceipt result as optional text fields plus the full JSON, built by
 * the companion parser from a decoded JsonElement. Every value, including hex quantities such as
 * status or gasUsed, is kept as the raw string content without numeric conversion.
 */
package io.galdator.crossxsdk.sdk.types

import io.galdator.crossxsdk.core.types.NetworkError
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * JSON-RPC `eth_getTransactionReceipt` result.
 *
 * @property transactionHash `transactionHash`
 * @property blockHash `blockHash`
 * @property blockNumber `blockNumber`
 * @property from `from`
 * @property to `to`
 * @property gasUsed `gasUsed`
 * @property effectiveGasPrice `effectiveGasPrice`
 * @property status `status`
 * @property transactionIndex `transactionIndex`
 * @property type `type` when present
 * @property logsJson JSON-encoded `logs` value
 * @property rawJson Full receipt JSON as string
 */
data class TransactionReceipt(
    val transactionHash: String? = null,
    val blockHash: String? = null,
    val blockNumber: String? = null,
    val from: String? = null,
    val to: String? = null,
    val gasUsed: String? = null,
    val effectiveGasPrice: String? = null,
    val status: String? = null,
    val transactionIndex: String? = null,
    val type: String? = null,
    val logsJson: String? = null,
    val rawJson: String
) {
    companion object {
        /**
         * Parses a receipt JSON object from `eth_getTransactionReceipt`.
         *
         * @param receipt JSON-RPC `result` value (object).
         * @throws NetworkError.DecodingFailed if the value is not an object.
         */
        fun fromJsonElement(receipt: JsonElement): TransactionReceipt {
            // jsonObject throws for anything that is not an object, so a JSON null, array or
            // primitive result is turned into DecodingFailed instead.
            val obj: JsonObject = runCatching { receipt.jsonObject }.getOrElse {
                throw NetworkError.DecodingFailed("RPC eth_getTransactionReceipt result is not an object")
            }
            // Returns null both when the key is absent and when its value is JSON null, because
            // contentOrNull maps JsonNull to null; for example, a "to" of null stays null.
            fun str(key: String): String? = obj[key]?.jsonPrimitive?.contentOrNull
            // logs is re-encoded with toString, so logsJson holds the array as JSON text and not
            // as parsed entries, while rawJson keeps every receipt field, including ones not
            // mapped here.
            return TransactionReceipt(
                transactionHash = str("transactionHash"),
                blockHash = str("blockHash"),
                blockNumber = str("blockNumber"),
                from = str("from"),
                to = str("to"),
                gasUsed = str("gasUsed"),
                effectiveGasPrice = str("effectiveGasPrice"),
                status = str("status"),
                transactionIndex = str("transactionIndex"),
                type = str("type"),
                logsJson = obj["logs"]?.toString(),
                rawJson = receipt.toString()
            )
        }
    }
}
