package io.galdator.crossxsdk.core.utils

/**
 * Global constants for the SDK
 */
object Constants {
    /**
     * TTL for cached chain RPC API success responses.
     * `0L` means always refetch.
     */
    const val CHAIN_RPC_API_SUCCESS_CACHE_TTL_MS: Long = 0L
}
