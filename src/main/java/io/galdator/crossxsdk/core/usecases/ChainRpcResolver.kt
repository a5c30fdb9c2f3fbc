/*
 * Resolves a JSON-RPC endpoint URL per chain and forwards raw calls to the wallet client.
 * sendRpcRequest normalizes the id, then resolveRpcUrl checks the shared cache. On a miss it takes
 * one lock, rechecks, asks the gateway through fetchChainInfo and falls back to ChainRegistry. The
 * first non-blank URL is cached with its timestamp.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.adapters.wallet.WalletRpcClient
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.NetworkError
import io.galdator.crossxsdk.core.types.gateway.ChainRpcInfo
import io.galdator.crossxsdk.core.types.gateway.JsonRpcRequest
import io.galdator.crossxsdk.core.types.gateway.JsonRpcResponse
import io.galdator.crossxsdk.core.utils.ChainIdNormalizer
import io.galdator.crossxsdk.core.utils.ChainRegistry
import io.galdator.crossxsdk.core.utils.ResourceMessages
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.ConcurrentHashMap

/**
 * Resolves which JSON-RPC endpoint to use for a chain and performs raw RPC calls.
 *
 * Centralizes:
 * - Per-chain RPC URL caching (keyed by expanded chain id).
 * - Cache lookups with optional TTL.
 * - Fallback to [ChainRegistry] when the gateway chain lookup fails
 * or returns an empty URL.
 */
internal class ChainRpcResolver(private val wallet: WalletRpcClient) {

    /**
     * Keyed by the id passed to resolveRpcUrl, which reads with TTL 0, so its entries stay until a
     * TTL lookup evicts them.
     */
    private val rpcUrlCache = ConcurrentHashMap<String, CachedChainRpcUrl>()
    /**
     * One lock for all chains, so misses on different chains also wait on each other.
     */
    private val fetchLock = Mutex()

    /**
     * Sends a JSON-RPC request to the RPC endpoint resolved for [chainId].
     */
    suspend fun sendRpcRequest(request: JsonRpcRequest, chainId: String): JsonRpcResponse {
        // Trimming first makes " 1" and "1" resolve to the same cache key.
        val expandedId = ChainIdNormalizer.normalizeChainId(chainId.trim())
        val rpcUrl = resolveRpcUrl(expandedId)

        return wallet.callRpc(request, rpcUrl)
    }

    /**
     * Fetches chain metadata from the gateway. An API error with code -10020 yields info without an RPC URL.
     */
    suspend fun fetchChainInfo(chainId: String): ChainRpcInfo {
        val expandedId = ChainIdNormalizer.normalizeChainId(chainId.trim())
        return try {
            wallet.getChain(expandedId)
        } catch (e: NetworkError.ApiError) {
            // Only this code becomes a URL-less result. resolveRpcUrl then tries the registry with
            // no error held, and other API errors propagate.
            if (e.code == -10020) {
                ChainRpcInfo(chainId = expandedId, rpcUrl = null)
            } else throw e
        }
    }

    /**
     * Returns the RPC URL for [chainId], using the cache and falling back to registry data when the
     * gateway lookup fails or returns no URL.
     */
    suspend fun resolveRpcUrl(chainId: String): String {
        getCachedRpcUrl(chainId, cacheTtlMs = 0L)?.let { return it }

        return fetchLock.withLock {
            // A caller that waited may find the URL another caller just cached, which skips a
            // second gateway call.
            getCachedRpcUrl(chainId, cacheTtlMs = 0L)?.let { return@withLock it }

            // A fetch failure is held, not thrown, so the registry is still tried.
            val fetched = runCatching { fetchChainInfo(chainId).rpcUrl?.trim().orEmpty() }
            val fromApi = fetched.getOrNull().orEmpty()
            if (fromApi.isNotBlank()) {
                rpcUrlCache[chainId] = CachedChainRpcUrl(fromApi, System.currentTimeMillis())
                return@withLock fromApi
            }
            val fromRegistry = ChainRegistry.findChain(chainId)?.rpcUrl?.trim().orEmpty()
            if (fromRegistry.isNotBlank()) {
                rpcUrlCache[chainId] = CachedChainRpcUrl(fromRegistry, System.currentTimeMillis())
                return@withLock fromRegistry
            }
            // Reached only when both sources are blank, and a held gateway error wins over the
            // unknown-chain error. Example: the gateway times out and the registry lacks the
            // chain, so the timeout surfaces.
            fetched.exceptionOrNull()?.let { throw it }
            throw CROSSxError.InvalidConfig(
                ResourceMessages.formatMessage(R.string.crossx_wallet_unknown_chain_id, chainId),
            )
        }
    }

    /**
     * @param cacheTtlMs when at least 1000, entry must be younger than this TTL to reuse; older entries are evicted.
     * Smaller values = no TTL (forever).
     */
    private fun getCachedRpcUrl(chainId: String, cacheTtlMs: Long): String? {
        if (cacheTtlMs == 0L) {
            return rpcUrlCache[chainId]?.rpcUrl
        }
        val cached = rpcUrlCache[chainId]
        if (cached != null && (cacheTtlMs < 1000L || System.currentTimeMillis() - cached.cachedAtMs < cacheTtlMs)) {
            return cached.rpcUrl
        }
        val stale = rpcUrlCache[chainId]
        // Example: with TTL 5000, an entry cached 6000 ms ago skips the return above and is
        // removed here.
        if (stale != null && cacheTtlMs >= 1000L && (System.currentTimeMillis() - stale.cachedAtMs >= cacheTtlMs)) {
            rpcUrlCache.remove(chainId)
        }
        return null
    }

}
