/*
 * Builds the confirmation-screen model for an EIP-712-style typed-data signature, rewriting
 * "value" and "amount" rows as token amounts scaled by decimals. build reads chainId and
 * verifyingContract from the typed data's domain and asks that contract for decimals() through an
 * eth_call sent with the injected rpcCall. Successful answers are cached per chain and contract.
 * The rows come from typedDataToKeyValueItems, and amount rows are then divided by ten to the
 * decimals, with 18 used when decimals are unknown.
 */
package io.galdator.crossxsdk.sdk.ui.confirm.presenter

import io.galdator.crossxsdk.core.types.gateway.JsonRpcRequest
import io.galdator.crossxsdk.core.types.gateway.JsonRpcResponse
import io.galdator.crossxsdk.sdk.ui.confirm.ConfirmUiRequest
import io.galdator.crossxsdk.sdk.ui.confirm.KeyValueItem
import io.galdator.crossxsdk.sdk.ui.confirm.typedDataToKeyValueItems

import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * rpcCall receives the request plus the chain id to send it on, and nextRpcId supplies each
 * request's id.
 */
class SignatureTypedDataPresenter(
    private val rpcCall: suspend (JsonRpcRequest, String) -> JsonRpcResponse,
    private val nextRpcId: () -> String,
) {
    // Cache decimals per (chainId, tokenAddress) to reduce RPC calls.
    private val erc20DecimalsCache: MutableMap<String, Int> = mutableMapOf()

    suspend fun build(
        dappName: String,
        accountName: String,
        accountAddress: String,
        typedData: JsonElement,
        chainId: String,
        primaryTypeLabel: String,
        title: String,
        warningText: String,
        cancelButtonText: String,
        confirmButtonText: String,
    ): ConfirmUiRequest.SignatureRequestTypedData {
        val typedDataChainIdHex = parseTypedDataChainIdHex(typedData)
        val verifyingContract = parseTypedDataVerifyingContract(typedData)
        // The domain's own chainId takes precedence over the caller's chainId when choosing where
        // to query decimals.
        val effectiveChainIdForQuery = typedDataChainIdHex ?: chainId

        // The call suspends until eth_call returns; a null result means either there is no usable
        // verifying contract or the read failed.
        val decimalsDeferred = verifyingContract?.let { tokenAddress ->
            // Best-effort: if decimals() can't be read, value fields fall back to 18.
            getErc20Decimals(contractAddress = tokenAddress, chainId = effectiveChainIdForQuery)
        }
        val decimals = decimalsDeferred

        val items = applyDecimalsToValueFields(
            items = typedDataToKeyValueItems(typedData, primaryTypeLabel),
            decimals = decimals,
        )
        return ConfirmUiRequest.SignatureRequestTypedData(
            title = title,
            dappName = dappName,
            accountName = accountName,
            accountAddress = accountAddress,
            warningText = warningText,
            items = items,
            cancelButtonText = cancelButtonText,
            confirmButtonText = confirmButtonText,
        )
    }

    /**
     * Returns a hex chain id. A "0x"-prefixed value is returned unchanged, and a decimal such as
     * "137" becomes "0x89". Empty values, non-numeric values or values beyond Long give null.
     */
    private fun parseTypedDataChainIdHex(typedData: JsonElement): String? {
        val root = runCatching { typedData.jsonObject }.getOrNull() ?: return null
        val domain = runCatching { root["domain"]?.jsonObject }.getOrNull() ?: return null
        val cid = domain["chainId"]
        val raw = (cid?.let { el ->
            runCatching { el.jsonPrimitive.contentOrNull }.getOrNull()
        } ?: return null).trim()
        if (raw.isEmpty()) return null
        if (raw.startsWith("0x", ignoreCase = true)) {
            return raw
        }
        val dec = raw.toLongOrNull() ?: return null
        return "0x" + dec.toString(16)
    }

    /**
     * Accepts verifyingContract only if, after trimming, it starts with "0x" and is at least 10
     * characters; otherwise it returns null.
     */
    private fun parseTypedDataVerifyingContract(typedData: JsonElement): String? {
        val root = runCatching { typedData.jsonObject }.getOrNull() ?: return null
        val domain = runCatching { root["domain"]?.jsonObject }.getOrNull() ?: return null
        val vc = domain["verifyingContract"]?.jsonPrimitive?.contentOrNull
            ?.trim()
            .orEmpty()
        if (!vc.startsWith("0x", ignoreCase = true)) return null
        if (vc.length < 10) return null
        return vc
    }

    private suspend fun getErc20Decimals(contractAddress: String, chainId: String): Int? {
        val normalizedChainId = chainId.lowercase().trim()
        // Both parts are lowercased and trimmed, so "0x1|0xABC…" and "0X1|0xabc…" share one cache
        // entry.
        val key = "$normalizedChainId|${contractAddress.lowercase().trim()}"
        erc20DecimalsCache[key]?.let { return it }

        // decimals() selector: 0x313ce567
        val selector = "0x313ce567"
        val params = JsonObject(
            mapOf(
                "to" to JsonPrimitive(contractAddress.trim()),
                "data" to JsonPrimitive(selector),
            )
        )
        // Sends eth_call with params [{to, data}, "latest"], so the read uses the latest block.
        val req = JsonRpcRequest(
            id = JsonPrimitive(nextRpcId()),
            jsonrpc = "2.0",
            method = "eth_call",
            params = buildJsonArray {
                add(params)
                add(JsonPrimitive("latest"))
            },
        )
        val resp = rpcCall(req, normalizedChainId)
        // Failures return before the cache write, so a later build retries the call.
        if (resp.error != null) return null
        val hexRet = resp.result?.jsonPrimitive?.contentOrNull?.trim().orEmpty()
        if (!hexRet.startsWith("0x")) return null
        val v = runCatching { BigInteger(hexRet.removePrefix("0x"), 16) }.getOrNull() ?: return null
        // Only 0 through 36 are accepted, which keeps the power of ten in formatAmountWithDecimals
        // bounded.
        if (v < BigInteger.ZERO || v > BigInteger.valueOf(36)) return null
        val decimals = v.toInt()
        erc20DecimalsCache[key] = decimals
        return decimals
    }

    /**
     * Parses decimal or "0x" hex integers and returns null for empty or unparseable input.
     */
    private fun formatAmountWithDecimals(raw: String, decimals: Int, scale: Int = 4): String? {
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return null
        val bi = runCatching {
            if (trimmed.startsWith("0x", ignoreCase = true)) BigInteger(trimmed.removePrefix("0x").removePrefix("0X"), 16)
            else BigInteger(trimmed)
        }.getOrNull() ?: return null
        // Truncates toward zero to scale places. For example, raw "1500000" with decimals 6 gives
        // "1.5000", and "1" with 18 gives "0.0000".
        val d = BigDecimal(bi).divide(BigDecimal.TEN.pow(decimals), scale, RoundingMode.DOWN)
        return d.toPlainString()
    }

    private fun applyDecimalsToValueFields(
        items: List<KeyValueItem>,
        decimals: Int?,
    ): List<KeyValueItem> {
        // Default to 18 decimals when they are unknown.
        val d = decimals ?: 18
        return items.map { item ->
            val key = item.label.trim().lowercase()
            // Labels match after trimming and ignoring case. A value that cannot be parsed is left
            // as written.
            if (key == "value" || key == "amount") {
                val formatted = formatAmountWithDecimals(item.value, d) ?: item.value
                item.copy(value = formatted)
            } else {
                item
            }
        }
    }
}
