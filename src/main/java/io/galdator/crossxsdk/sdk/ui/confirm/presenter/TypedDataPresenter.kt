/*
 * Turns an EIP-712 typed-data JSON payload into a confirmation-screen model made of labelled rows.
 * buildSignRequest first works out the chain from the domain, or uses the fallback. If the
 * domain's verifyingContract looks like an address, it then asks fetchDecimals for that token's
 * decimals through an eth_call sent with the injected rpcCall. The message's top-level entries
 * become rows, with value/amount rows scaled by those decimals and a deadline row shown as a date.
 * Successful decimal lookups are kept in decimalsCache, keyed by chain and contract, for as long
 * as the presenter lives.
 */
package io.galdator.crossxsdk.sdk.ui.confirm.presenter

import io.galdator.crossxsdk.core.types.gateway.JsonRpcRequest
import io.galdator.crossxsdk.sdk.internal.SendRpcRequestLambda
import io.galdator.crossxsdk.sdk.ui.confirm.EntryKeyComparator
import io.galdator.crossxsdk.sdk.ui.confirm.KeyValueItem
import io.galdator.crossxsdk.sdk.ui.confirm.SignatureRequestTypedData
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Produces a [SignatureRequestTypedData] payload for EIP-712 typed_data requests.
 */
class TypedDataPresenter(
    private val rpcCall: SendRpcRequestLambda,
    private val nextRpcId: () -> String,
) {
    /**
     * Keyed by "chainId|address", both lowercased; only successful lookups are stored, so failed
     * ones are retried on the next request.
     */
    private val decimalsCache = mutableMapOf<String, Int>()

    /**
     * Returns null when the root, the domain or chainId is missing, or when chainId is neither
     * 0x-prefixed nor a decimal long; for example, "137" becomes "0x89".
     */
    private fun hexChainId(typedData: JsonElement): String? {
        // Reads the chainId from the EIP-712 domain and returns it as a 0x-prefixed hex string.
        val root = runCatching { typedData.jsonObject }.getOrNull() ?: return null
        val domain = runCatching { root["domain"]?.jsonObject }.getOrNull() ?: return null
        val raw = domain["chainId"] ?: return null
        val asString = runCatching { raw.jsonPrimitive.contentOrNull }.getOrNull() ?: return null
        val s = asString.trim()
        // An already hex value is passed through unchanged, including an uppercase 0X prefix.
        if (s.startsWith("0x", ignoreCase = true)) return s
        return s.toLongOrNull()?.toString(16)?.let { "0x$it" }
    }

    suspend fun buildSignRequest(
        dappName: String,
        walletName: String,
        walletAddress: String,
        typedData: JsonElement,
        fallbackChainId: String,
        primaryTypeLabel: String,
        titleLabel: String,
        subtitleTemplate: String,
        cancelLabel: String,
        confirmLabel: String,
    ): SignatureRequestTypedData {
        // This chain is used only for the decimals lookup; it is not placed in the returned model.
        val effectiveChain = hexChainId(typedData) ?: fallbackChainId

        val root = runCatching { typedData.jsonObject }.getOrNull()

        val domain = runCatching { root?.get("domain")?.jsonObject }.getOrNull()
        // A missing address becomes "" through orEmpty and then fails the takeIf, so decimals
        // stays null and no RPC call is made.
        val contract = domain?.get("verifyingContract")?.jsonPrimitive?.contentOrNull
            ?.trim().orEmpty()
            .takeIf { it.startsWith("0x", ignoreCase = true) && it.length >= 10 }
        val decimals = contract?.let { fetchDecimals(it, effectiveChain) }

        val primaryType = root?.get("primaryType")?.jsonPrimitive?.contentOrNull

        val message = runCatching { root?.get("message")?.jsonObject }.getOrNull()

        val items = buildList {
            if (!primaryType.isNullOrBlank()) {
                add(KeyValueItem(label = primaryTypeLabel, value = primaryType, copyable = false))
            }

            if (message != null) {
                // Only top-level message fields become rows; a nested object or array is shown as
                // its JSON text via toString.
                val entries = message.entries.sortedWith(EntryKeyComparator())
                for ((k, v) in entries) {
                    val primitive = runCatching { v.jsonPrimitive }.getOrNull()
                    val rawValue = runCatching { primitive?.contentOrNull }.getOrNull() ?: v.toString()

                    // The prefix check is case-sensitive, so only a lowercase 0x value of at least
                    // 10 characters can be copied.
                    val copyable = rawValue.startsWith("0x") && rawValue.length >= 10
                    // A deadline that is not a plain integer string keeps its raw text.
                    val deadlineSeconds = if (k.equals("deadline", ignoreCase = true)) {
                        rawValue.trim().toLongOrNull()
                    } else {
                        null
                    }

                    val rendered = if (deadlineSeconds != null) {
                        // Seconds are converted to milliseconds and formatted in the device's
                        // default time zone with US month/day order.
                        val sdf = SimpleDateFormat("M/d/yyyy, h:mm:ssa", Locale.US)
                        sdf.format(Date(deadlineSeconds * 1000L))
                    } else {
                        rawValue
                    }

                    add(
                        KeyValueItem(
                            label = k,
                            value = rendered,
                            copyable = copyable,
                        ),
                    )
                }
            }
        }.map { item ->
            val normalizedLabel = item.label.trim().lowercase(Locale.ROOT)
            // Only rows whose trimmed label is value or amount, in any case, are rescaled; every
            // other row passes through unchanged.
            if (normalizedLabel != "value" && normalizedLabel != "amount") return@map item

            // When the contract's decimals are unknown, the amount is scaled by 18.
            val displayDenominator = decimals ?: 18

            val formatted = item.value.trim().let { s ->
                if (s.isEmpty()) null else {
                    val amount =
                        runCatching {
                            when {
                                s.startsWith("0x", ignoreCase = true) -> BigInteger(
                                    s.removePrefix("0x").removePrefix("0X"),
                                    16,
                                )
                                else -> BigInteger(s)
                            }
                        }.getOrNull()
                            ?: return@let null

                    // The result is truncated to four places and keeps trailing zeros; for
                    // example, 1500000000000000000 with 18 decimals gives "1.5000", and 1234567
                    // with 6 decimals gives "1.2345".
                    BigDecimal(amount).divide(
                        BigDecimal.TEN.pow(displayDenominator),
                        4,
                        RoundingMode.DOWN,
                    ).toPlainString()
                }
            }

            // An empty or unparsable amount keeps its original text instead of failing the
            // request.
            item.copy(value = formatted ?: item.value)
        }

        return SignatureRequestTypedData(
            title = titleLabel,
            appName = dappName,
            walletName = walletName,
            walletAddress = walletAddress,
            subtitle = subtitleTemplate,
            items = items,
            cancelButtonText = cancelLabel,
            confirmButtonText = confirmLabel,
        )
    }

    suspend fun fetchDecimals(contract: String, chainId: String): Int? {
        val normalizedChainId = chainId.lowercase(Locale.ROOT).trim()
        val address = contract.lowercase(Locale.ROOT).trim()
        // Lowercasing and trimming mean that differently cased inputs for the same contract and
        // chain share one cache entry.
        val cacheKey = "$normalizedChainId|$address"

        decimalsCache[cacheKey]?.let { return it }

        val decimalsCall = JsonObject(
            mapOf(
                "to" to JsonPrimitive(contract.trim()),
                // ERC-20 decimals() selector
                "data" to JsonPrimitive("0x313ce567"),
            ),
        )

        val req = JsonRpcRequest(
            id = JsonPrimitive(nextRpcId()),
            jsonrpc = "2.0",
            method = "eth_call",
            params = JsonArray(listOf(decimalsCall, JsonPrimitive("latest"))),
        )

        // The request is sent to the normalized chain id, while the call's "to" field keeps the
        // contract's original casing.
        val resp = rpcCall(req, normalizedChainId)
        // Every failure path returns null without caching, and buildSignRequest then falls back to
        // 18 decimals.
        if (resp.error != null) return null
        val result = resp.result?.jsonPrimitive?.contentOrNull
            ?: return null
        val s = result.trim()
        // The result must be a 0x-prefixed hex string; a result that is not a string yields null.
        if (!s.startsWith("0x")) return null
        val raw = runCatching { BigInteger(s.removePrefix("0x"), 16) }.getOrNull() ?: return null
        // Only values in 0..36 are accepted as token decimals.
        if (raw < BigInteger.ZERO || raw > BigInteger.valueOf(36)) return null
        // The range check above guarantees that toInt cannot overflow.
        val out = raw.toInt()
        decimalsCache[cacheKey] = out
        return out
    }
}
