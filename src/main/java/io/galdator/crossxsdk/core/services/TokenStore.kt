/*
 * Keeps an access token, refresh token and expiry time in memory behind one mutex, and hands out
 * an access token, calling the supplied refresh handler when the token is missing or about to
 * expire. Both validAccessToken and forceRefresh go through refreshIfNeeded. It records an
 * in-flight deferred (a caller that finds one awaits it), then calls the handler outside the lock
 * with the current token pair. It stores the result on success or wipes all tokens on failure.
 * setTokens must run first, or every refresh throws NoTokensAvailable.
 */
package io.galdator.crossxsdk.core.services

import io.galdator.crossxsdk.core.ports.TimePort
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Thread-safe in-memory storage for authentication tokens.
 */
internal class TokenStore(
    private val time: TimePort,
    private val refreshHandler: suspend (String, String) -> RefreshResult,
) {
    private val mutex = Mutex()

    private var accessToken: String? = null
    private var refreshToken: String? = null
    private var expiresAt: Long? = null
    /**
     * Non-null means a refresh has started. It is completed with the new access token or the
     * error, then reset to null.
     */
    private var inFlightRefresh: CompletableDeferred<String>? = null

    suspend fun validAccessToken(): String? {
        val token = mutex.withLock { accessToken }
        val expired = mutex.withLock { isExpiredLocked() }
        if (token != null && !expired) {
            return token
        }
        // A null access token also reaches this call, which throws NoTokensAvailable if either
        // token is null.
        return refreshIfNeeded()
    }

    suspend fun forceRefresh(): String = refreshIfNeeded()

    suspend fun setTokens(
        accessToken: String,
        refreshToken: String,
        expiresAt: Long?,
    ) {
        mutex.withLock {
            this.accessToken = accessToken
            this.refreshToken = refreshToken
            this.expiresAt = expiresAt
        }
    }

    suspend fun clearTokens() =
        mutex.withLock {
            accessToken = null
            refreshToken = null
            expiresAt = null
            inFlightRefresh = null
        }

    /**
     * Returns a snapshot of the current tokens without triggering any refresh.
     */
    suspend fun currentTokens(): Pair<String?, String?> =
        mutex.withLock { Pair(accessToken, refreshToken) }

    private suspend fun refreshIfNeeded(): String {
        var joined = false
        val deferred =
            mutex.withLock {
                inFlightRefresh?.also { joined = true }
                    ?: run {
                        if (accessToken == null || refreshToken == null) {
                            throw TokenStoreError.NoTokensAvailable
                        }
                        CompletableDeferred<String>().also { inFlightRefresh = it }
                    }
            }
        // A refresh already in flight is awaited, so its refresh token is not spent twice.
        if (joined) return deferred.await()

        return try {
            val (currentAccess, currentRefresh) =
                mutex.withLock { Pair(accessToken, refreshToken) }

            if (currentAccess == null || currentRefresh == null) {
                throw TokenStoreError.NoTokensAvailable
            }

            // The handler runs outside the lock, so other callers are not blocked while it works.
            val result = refreshHandler(currentAccess, currentRefresh)

            mutex.withLock {
                // clearTokens ran while the handler worked (a logout): the result is not stored.
                if (inFlightRefresh !== deferred) throw TokenStoreError.NoTokensAvailable
                accessToken = result.accessToken
                // Only update refresh token when the response includes a new one
                result.refreshToken?.let { refreshToken = it }
                // The expiry is replaced even when the result holds null, which turns off expiry
                // checks.
                expiresAt = result.expiresAt
                deferred.complete(result.accessToken)
                inFlightRefresh = null
            }

            result.accessToken
        } catch (t: Throwable) {
            // Any failure inside the try clears every token, so later calls throw
            // NoTokensAvailable until setTokens runs again. A cancelled caller keeps them, and
            // after clearTokens the tokens and refresh that came since are not this one's to drop.
            mutex.withLock {
                if (inFlightRefresh === deferred) {
                    if (t !is CancellationException) {
                        accessToken = null
                        refreshToken = null
                        expiresAt = null
                    }
                    inFlightRefresh = null
                }
                deferred.completeExceptionally(t)
            }
            throw t
        }
    }

    private fun isExpiredLocked(): Boolean {
        // A null expiry means the token is never treated as expired.
        val exp = expiresAt ?: return false
        val now = time.nowEpochSeconds()
        // Treat the token as expired slightly before its actual expiry
        val bufferSeconds = 30
        // For example, with exp 1000 the token counts as expired from now 970 onward.
        return now >= exp - bufferSeconds
    }
}
