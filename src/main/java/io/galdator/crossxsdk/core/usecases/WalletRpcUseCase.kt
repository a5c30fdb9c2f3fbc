/*
 * Sends a JSON-RPC request through the wallet port to the RPC URL of its chain, resolving that URL
 * once per normalized chain ID and caching it. execute normalizes the ID, then
 * getOrLoadChainRpcUrl reads the cache without locking, and on a miss takes the mutex, re-reads,
 * asks the wallet for chain info and falls back to a local lookup by chain ID. Only non-blank URLs
 * are cached, and with the TTL at 0 an entry stays for the life of this instance.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.core.ports.WalletRpcPort
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.NetworkError
import io.galdator.crossxsdk.core.types.gateway.ChainRpcInfo
import io.galdator.crossxsdk.core.types.gateway.JsonRpcRequest
import io.galdator.crossxsdk.core.types.gateway.JsonRpcResponse
import io.galdator.crossxsdk.core.utils.normalizeToEip155ChainId
import io.galdator.crossxsdk.core.utils.getChainRpcUrlByChainId
import io.galdator.crossxsdk.core.utils.SDKStrings
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class WalletRpcUseCase(
    private val wallet: WalletRpcPort,
) {

    private data class CachedChainRpcUrl(
        val rpcUrl: String,
        val cachedAtMs: Long
    )

    /**
     * Keyed by the normalized chain ID; written only while holding the mutex, but also read
     * without it on the fast path.
     */
    private val chainRpcUrlCache = ConcurrentHashMap<String, CachedChainRpcUrl>()
    private val chainRpcUrlCacheMutex = Mutex()

    suspend fun execute(request: JsonRpcRequest, chainId: String): JsonRpcResponse {
        val normalizedChainId = normalizeToEip155ChainId(chainId.trim())
        val rpcUrl = getOrLoadChainRpcUrl(normalizedChainId)
        return wallet.rpc(request, rpcUrl)
    }

    private suspend fun getChainRpcInfo(chainId: String): ChainRpcInfo {
        val normalizedChainId = normalizeToEip155ChainId(chainId.trim())
        return try {
            wallet.getChain(normalizedChainId)
        } catch (e: NetworkError.ApiError) {
            // A not-found answer becomes a null URL so the caller moves on to the local fallback
            // instead of failing; any other API error is rethrown.
            if (e.code == CHAIN_ID_NOT_FOUND_CODE) {
                ChainRpcInfo(
                    chainId = normalizedChainId,
                    rpcUrl = null
                )
            } else {
                throw e
            }
        }
    }

    private suspend fun getOrLoadChainRpcUrl(chainId: String): String {
        // A TTL of 0 keeps cached entries without expiry.
        val ttlMs = 0L
        readCachedRpcUrl(chainId, ttlMs)?.let { return it }

        return chainRpcUrlCacheMutex.withLock {
            // Checked again because another coroutine may have stored this chain's URL while this
            // one waited for the lock.
            readCachedRpcUrl(chainId, ttlMs)?.let { return@withLock it }

            // runCatching keeps the API failure instead of throwing it, so the local fallback
            // still gets a chance to supply a URL.
            val apiResult = runCatching {
                getChainRpcInfo(chainId).rpcUrl?.trim().orEmpty()
            }
            val apiRpcUrl = apiResult.getOrNull()
            if (!apiRpcUrl.isNullOrBlank()) {
                cacheChainRpcUrl(chainId, apiRpcUrl)
                return@withLock apiRpcUrl
            }

            val fallbackRpcUrl = getChainRpcUrlByChainId(chainId).orEmpty()
            if (fallbackRpcUrl.isNotBlank()) {
                cacheChainRpcUrl(chainId, fallbackRpcUrl)
                return@withLock fallbackRpcUrl
            }

            // The API failure is rethrown only when the fallback is blank too; without one, an
            // unknown chain ID config error is raised.
            throw apiResult.exceptionOrNull() ?: unknownChainIdError(chainId)
        }
    }

    private fun unknownChainIdError(chainId: String): CROSSxError.InvalidConfig {
        return CROSSxError.InvalidConfig(
            SDKStrings.get(R.string.crossx_wallet_unknown_chain_id, chainId)
        )
    }

    private fun cacheChainRpcUrl(chainId: String, rpcUrl: String) {
        chainRpcUrlCache[chainId] = CachedChainRpcUrl(
            rpcUrl = rpcUrl,
            cachedAtMs = System.currentTimeMillis()
        )
    }

    private fun readCachedRpcUrl(chainId: String, ttlMs: Long): String? {
        // A zero TTL returns whatever is cached and never checks or removes expired entries.
        if (ttlMs == 0L) {
            return chainRpcUrlCache[chainId]?.rpcUrl
        }

        val cachedEntry = chainRpcUrlCache[chainId] ?: return null
        if (!cachedEntry.isExpired(ttlMs)) {
            return cachedEntry.rpcUrl
        }

        removeExpiredCache(chainId, ttlMs)
        return null
    }

    private fun removeExpiredCache(chainId: String, ttlMs: Long) {
        val cachedEntry = chainRpcUrlCache[chainId] ?: return
        if (cachedEntry.isExpired(ttlMs)) {
            chainRpcUrlCache.remove(chainId)
        }
    }

    private fun CachedChainRpcUrl.isExpired(ttlMs: Long): Boolean {
        // TTLs under one second never expire, so a TTL of 500 ms keeps entries like a TTL of 0.
        if (ttlMs < MIN_EXPIRABLE_CACHE_TTL_MS) {
            return false
        }
        // With a TTL of 5000 and an entry cached at 10000 ms, it is expired from 15000 ms on.
        return System.currentTimeMillis() - cachedAtMs >= ttlMs
    }

    private companion object {
        // Minimum TTL (in milliseconds) required to treat a cache entry as expirable.
        const val MIN_EXPIRABLE_CACHE_TTL_MS = 1000L

        // Wallet chain API error code for which the chain is treated as having no RPC URL.
        const val CHAIN_ID_NOT_FOUND_CODE = -10020
    }
}
