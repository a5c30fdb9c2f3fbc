/*
 * Trims chain ids and converts them to EIP-155 form.
 */
package io.galdator.crossxsdk.adapters.wallet

import io.galdator.crossxsdk.core.utils.normalizeToEip155ChainId

/**
 * Trims a chain id and normalizes it to its EIP-155 form.
 */
internal fun toEip155ChainIdPath(chainId: String): String =
    normalizeToEip155ChainId(chainId.trim())

/**
 * Trims a chain id for sign-typed-data requests.
 * Preserves `"0"` as is; any other value is normalized to its EIP-155 form.
 */
internal fun toSignTypedDataChainIdPath(chainId: String): String {
    val trimmed = chainId.trim()
    // For example " 0 " becomes "0" with no normalizing, while " 1 " is trimmed to "1" and then
    // passed to normalizeToEip155ChainId.
    return if (trimmed == "0") "0" else normalizeToEip155ChainId(trimmed)
}
