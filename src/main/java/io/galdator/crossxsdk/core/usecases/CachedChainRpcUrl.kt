/*
 * Pairs an RPC URL with the millisecond time it was cached.
 */
package io.galdator.crossxsdk.core.usecases

internal data class CachedChainRpcUrl(
    val rpcUrl: String,
    val cachedAtMs: Long
)
