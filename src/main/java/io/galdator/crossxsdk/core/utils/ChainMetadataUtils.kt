/*
 * Maps a chain identifier string to one entry of the fixed chain list and exposes that entry's RPC
 * URL. Lookup first tries the normalizer's result as a CAIP key, then the number after its colon,
 * and only then a local parser for raw hex, prefixed or decimal ids. Both indexes are built once
 * from the same list, so a new list entry is found by either path.
 */
package io.galdator.crossxsdk.core.utils

import java.math.BigInteger

private val chainRegistry: List<ChainMeta> = listOf(
    // CROSS
    ChainMeta(
        caipId = "eip155:612055",
        chainId = 612055L,
        name = "CROSS Mainnet",
        nativeSymbol = "CROSS",
        nativeDecimals = 18,
        rpcUrl = "https://mainnet.chain-node.example:22001"
    ),
    ChainMeta(
        caipId = "eip155:612044",
        chainId = 612044L,
        name = "CROSS Testnet",
        nativeSymbol = "tCROSS",
        nativeDecimals = 18,
        testnet = true,
        rpcUrl = "https://testnet.chain-node.example:22001"
    ),

    // BNB Smart Chain
    ChainMeta(
        caipId = "eip155:56",
        chainId = 56L,
        name = "BNB Smart Chain",
        nativeSymbol = "BNB",
        nativeDecimals = 18,
        rpcUrl = "https://bsc-mainnet.chain-node.example/YOUR_API_KEY"
    ),
    ChainMeta(
        caipId = "eip155:97",
        chainId = 97L,
        name = "BNB Smart Chain Testnet",
        nativeSymbol = "BNB",
        nativeDecimals = 18,
        testnet = true,
        rpcUrl = "https://bsc-testnet.chain-node.example/YOUR_API_KEY"
    ),

    // Ronin
    ChainMeta(
        caipId = "eip155:2020",
        chainId = 2020L,
        name = "Ronin",
        nativeSymbol = "RON",
        nativeDecimals = 18,
        rpcUrl = "https://api.roninchain.com/rpc"
    ),
    ChainMeta(
        caipId = "eip155:202601",
        chainId = 202601L,
        name = "Ronin Saigon",
        nativeSymbol = "RON",
        nativeDecimals = 18,
        testnet = true,
        rpcUrl = "https://saigon-testnet.roninchain.com/rpc"
    )
)

/**
 * associateBy keeps the last entry for a repeated key, so each caipId and each chainId should
 * appear only once in the list.
 */
private val chainMetaByCaip: Map<String, ChainMeta> = chainRegistry.associateBy { it.caipId }
private val chainMetaByNumeric: Map<Long, ChainMeta> = chainRegistry.associateBy { it.chainId }

fun getChainMetaByChainId(chainId: String?): ChainMeta? {
    val raw = chainId?.trim().orEmpty()
    if (raw.isBlank()) return null

    // A throw from normalization is swallowed here and treated as no result, so control falls
    // through to the local parser instead of propagating the error.
    val normalizedCaip = runCatching { normalizeToEip155ChainId(raw) }.getOrNull()
    if (normalizedCaip != null) {
        chainMetaByCaip[normalizedCaip]?.let { return it }
        // The return inside let leaves the whole function, so once the suffix after ':' parses as
        // a number, the numeric lookup is final even when it finds nothing.
        normalizedCaip.substringAfter(':').toLongOrNull()?.let { n ->
            return chainMetaByNumeric[n]
        }
    }

    parseNumericChainId(raw)?.let { n ->
        return chainMetaByNumeric[n]
    }

    return null
}

fun getChainRpcUrlByChainId(chainId: String?): String? {
    return getChainMetaByChainId(chainId)?.rpcUrl?.trim()?.takeIf { it.isNotBlank() }
}

private fun parseNumericChainId(raw: String): Long? {
    val v = raw.trim()
    if (v.isBlank()) return null

    return when {
        // Hex ids become decimal text first: "0x38" gives "56", then 56L. A bare "0x" or non-hex
        // digits throw and yield null, and so does a value too large for Long at toLongOrNull.
        v.startsWith("0x", ignoreCase = true) ->
            runCatching {
                BigInteger(v.removePrefix("0x").removePrefix("0X"), 16).toString()
            }.getOrNull()

        v.startsWith("eip155:", ignoreCase = true) -> {
            val p = v.substringAfter(':').trim()
            if (p.matches(Regex("^\\d+$"))) p else null
        }

        v.matches(Regex("^\\d+$")) -> v
        else -> null
    }?.toLongOrNull()
}
