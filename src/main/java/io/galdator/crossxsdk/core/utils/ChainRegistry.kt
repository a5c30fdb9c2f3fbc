/*
 * Keeps a fixed list of supported chains and resolves a loosely formatted chain id to its entry.
 * findChain first normalizes the input through ChainIdNormalizer and looks it up by CAIP id, then
 * by numeric id. If normalizing fails, it re-derives a decimal from the raw text and tries the
 * numeric map.
 */
package io.galdator.crossxsdk.core.utils

import java.math.BigInteger

internal object ChainRegistry {
    val chains: List<ChainMeta> = listOf(
        ChainMeta(
            caipId = "eip155:612055",
            chainId = 612055L,
            name = "CROSS Mainnet",
            nativeSymbol = "CROSS",
            testnet = false,
            rpcUrl = "https://mainnet.rpc.example:22001"
        ),
        ChainMeta(
            caipId = "eip155:612044",
            chainId = 612044L,
            name = "CROSS Testnet",
            nativeSymbol = "tCROSS",
            testnet = true,
            rpcUrl = "https://testnet.rpc.example:22001"
        ),
        ChainMeta(
            caipId = "eip155:56",
            chainId = 56L,
            name = "BNB Smart Chain",
            nativeSymbol = "BNB",
            testnet = false,
            rpcUrl = "https://bsc-mainnet.rpc.example/YOUR_RPC_KEY"
        ),
        ChainMeta(
            caipId = "eip155:97",
            chainId = 97L,
            name = "BNB Smart Chain Testnet",
            nativeSymbol = "BNB",
            testnet = true,
            rpcUrl = "https://bsc-testnet.rpc.example/YOUR_RPC_KEY"
        ),
        ChainMeta(
            caipId = "eip155:2020",
            chainId = 2020L,
            name = "Ronin",
            nativeSymbol = "RON",
            testnet = false,
            rpcUrl = "https://api.roninchain.com/rpc"
        ),
        ChainMeta(
            caipId = "eip155:202601",
            chainId = 202601L,
            name = "Ronin Saigon",
            nativeSymbol = "RON",
            testnet = true,
            rpcUrl = "https://saigon-testnet.roninchain.com/rpc"
        )
    )

    /**
     * Both maps are built once from chains, and associateBy keeps the last entry if ids repeat.
     */
    private val chainsByCaipId = chains.associateBy { it.caipId }
    private val chainsByChainId = chains.associateBy { it.chainId }

    fun findChain(input: String?): ChainMeta? {
        val raw = input?.trim().orEmpty()
        // Null, empty or whitespace-only input returns null without parsing.
        if (raw.isBlank()) return null

        val normalized = runCatching { ChainIdNormalizer.normalizeChainId(raw) }.getOrNull()
        if (normalized != null) {
            chainsByCaipId[normalized]?.let { return it }
            // This catches forms whose normalized text differs from the stored CAIP id. For
            // example, "eip155:0612055" misses the first map but parses to 612055 and finds CROSS
            // Mainnet. An unknown number returns null here without reaching the fallback.
            normalized.substringAfter(':').toLongOrNull()?.let { chainId ->
                return chainsByChainId[chainId]
            }
        }

        // Fallback for input the normalizer rejected or whose number exceeds Long. For example,
        // "eip155:0x38" reaches no branch that parses, so findChain returns null.
        val numeric = when {
            raw.isBlank() -> null
            raw.startsWith("0x", ignoreCase = true) -> {
                runCatching {
                    BigInteger(raw.removePrefix("0x").removePrefix("0X"), 16).toString(10)
                }.getOrNull()
            }
            raw.startsWith("eip155:", ignoreCase = true) -> {
                raw.substringAfter(':').trim().takeIf { it.matches(Regex("^\\d+$")) }
            }
            raw.matches(Regex("^\\d+$")) -> raw
            else -> null
        }

        return numeric?.toLongOrNull()?.let(chainsByChainId::get)
    }
}
