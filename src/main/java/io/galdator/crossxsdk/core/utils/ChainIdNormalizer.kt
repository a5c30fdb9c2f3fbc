/*
 * Converts chain ids given as eip155:<n>, 0x hex or plain decimal into the form eip155:<decimal>,
 * and back to 0x hex. Any other shape throws IllegalArgumentException.
 */
package io.galdator.crossxsdk.core.utils

import java.math.BigInteger

internal object ChainIdNormalizer {

    fun normalizeChainId(chainId: String): String {
        val id = chainId.trim()
        require(id.isNotBlank()) { "chainId is required and must be in eip155:<number> format." }
        return when {
            // The prefix match ignores case and spaces after the colon are dropped, so "EIP155:
            // 56" becomes "eip155:56".
            id.startsWith("eip155:", ignoreCase = true) -> {
                val number = id.substringAfter(':').trim()
                require(number.matches(Regex("^\\d+$"))) {
                    "chainId is required and must be in eip155:<number> format."
                }
                "eip155:$number"
            }
            id.startsWith("0x", ignoreCase = true) -> {
                val hex = id.removePrefix("0x").removePrefix("0X")
                require(hex.matches(Regex("^[0-9a-fA-F]+$"))) {
                    "chainId is required and must be in eip155:<number> format."
                }
                // BigInteger keeps values beyond Long intact. For example, "0x38" gives
                // "eip155:56", while a bare "0x" fails the hex check.
                val decimal = BigInteger(hex, 16).toString(10)
                "eip155:$decimal"
            }
            id.matches(Regex("^\\d+$")) -> "eip155:$id"
            else -> throw IllegalArgumentException("chainId is required and must be in eip155:<number> format.")
        }
    }

    fun chainIdToHex(chainId: String): String {
        val normalized = normalizeChainId(chainId)
        val decimal = normalized.substringAfter(':')
        val value = BigInteger(decimal, 10)
        // The result is lowercase without padding: "56" or "eip155:56" gives "0x38".
        return "0x${value.toString(16)}"
    }
}
