/*
 * Prepares chain ids by trimming whitespace and passing the result through the chain-id
 * normalizer.
 */
package io.galdator.crossxsdk.adapters.wallet

import io.galdator.crossxsdk.core.utils.ChainIdNormalizer

internal object ChainIdPathUtils {
    /**
     * Trims `value` and normalizes it with [ChainIdNormalizer.normalizeChainId].
     */
    fun normalizeChainId(value: String): String {
        val trimmed = value.trim()
        // Trimming happens first, so " 0x1 " reaches the normalizer as "0x1".
        return ChainIdNormalizer.normalizeChainId(trimmed)
    }

    /** Like [normalizeChainId] but returns `"0"` unchanged when the trimmed value is exactly `0`. */
    fun normalizeChainIdOrZero(value: String): String {
        val trimmed = value.trim()
        if (trimmed == "0") return "0"
        return ChainIdNormalizer.normalizeChainId(trimmed)
    }
}
