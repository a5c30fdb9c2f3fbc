/*
 * Converts chain ids given as eip155:N, 0x-prefixed hex or plain decimal into canonical eip155:N
 * or 0x-hex form. Any other input throws IllegalArgumentException with one shared message.
 */
package io.galdator.crossxsdk.core.utils

import java.math.BigInteger

private const val CHAIN_ID_ERROR_MESSAGE =
    "chainId is required and must be in eip155:<number> format."

fun normalizeToEip155ChainId(chainId: String): String {
    val raw = chainId.trim()
    if (raw.isBlank()) {
        throw IllegalArgumentException(CHAIN_ID_ERROR_MESSAGE)
    }

    // The prefix match ignores case, so EIP155:1 becomes eip155:1. Leading zeros in the number are
    // kept.
    if (raw.startsWith("eip155:", ignoreCase = true)) {
        val numericPart = raw.substringAfter(':').trim()
        if (!numericPart.matches(Regex("^\\d+$"))) {
            throw IllegalArgumentException(CHAIN_ID_ERROR_MESSAGE)
        }
        return "eip155:$numericPart"
    }

    if (raw.startsWith("0x", ignoreCase = true)) {
        val hexPart = raw.removePrefix("0x").removePrefix("0X")
        if (!hexPart.matches(Regex("^[0-9a-fA-F]+$"))) {
            throw IllegalArgumentException(CHAIN_ID_ERROR_MESSAGE)
        }
        // BigInteger keeps long hex ids from overflowing; for example, 0x89 becomes eip155:137.
        val numeric = BigInteger(hexPart, 16)
        return "eip155:${numeric.toString(10)}"
    }

    if (!raw.matches(Regex("^\\d+$"))) {
        throw IllegalArgumentException(CHAIN_ID_ERROR_MESSAGE)
    }
    return "eip155:$raw"
}

fun normalizeToHexChainId(chainId: String): String {
    val eip155 = normalizeToEip155ChainId(chainId)
    val numericPart = eip155.substringAfter(':')
    // The output is lowercase hex without leading zeros: eip155:0137 gives 0x89.
    val hex = BigInteger(numericPart, 10).toString(16)
    return "0x$hex"
}
