/*
 * Caches an access token, refresh token and expiry in memory behind one mutex, and fetches a new
 * access token through the injected refresh handler when the cached one is missing or about to
 * expire. Callers that need a refresh at the same moment share a single handler call through one
 * pending deferred, so the handler runs once per refresh. A successful refresh replaces the cached
 * values, and a failed one wipes them. Tokens can also be seeded or cleared directly.
 */
package io.galdator.crossxsdk.core.services

import io.galdator.crossxsdk.core.ports.ClockPort
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Lazy token manager: tokens are fetched on demand and reused until they
 * expire, a refresh fails or they are cleared.
 *
 * - [getAccessToken] returns the cached token if present and not expired;
 *   otherwise refreshes via the configured handler.
 * - [refresh] starts a refresh, or joins the one already in flight.
 * - [clearTokens] clears in-memory tokens without notifying the backend.
 * - [storeTokens] sets the tokens directly, without a refresh.
 *
 * Concurrent requests are serialized via a [Mutex]; only one refresh runs at a
 * time, and all waiting callers share its result.
 */
class TokenManager(private val time: ClockPort, private val refresher: suspend (String) -> RefreshResult) {
    private val mutex = Mutex()

    private var accessToken: String? = null
    private var refreshToken: String? = null
    /**
     * Read as seconds since the epoch. Null means no known expiry, so a cached access token is
     * then reused indefinitely.
     */
    private var expiresAt: Long? = null

    /**
     * Holds the in-flight refresh. Non-null while a refresh is in progress.
     * All concurrent callers await this single [CompletableDeferred] and
     * share its result.
     */
    private var pendingRefresh: CompletableDeferred<String>? = null

    /**
     * Returns the current access token, refreshing first if it is missing or
     * within 30 seconds of expiry.
     *
     * @throws NoTokensAvailable if a refresh is needed and no refresh
     * token is stored.
     */
    suspend fun getAccessToken(): String {
        val cachedToken = mutex.withLock { accessToken }
        val needsRefresh = mutex.withLock {
            // With no expiry stored, no refresh is forced here. A null cached token still falls
            // through to a refresh below.
            val expires = expiresAt ?: return@withLock false
            val now = System.currentTimeMillis() / 1000
            // This refreshes 30 seconds early. For example, expiresAt 1000 and now 970 gives 970
            // >= 970, so a refresh happens.
            now >= expires - 30L
        }
        return if (cachedToken != null && !needsRefresh) {
            cachedToken
        } else {
            ensureFresh()
        }
    }

    /** Explicitly refresh tokens via the configured refresh handler. */
    suspend fun refresh(): String = ensureFresh()

    /**
     * Core refresh logic — single source of truth for both [getAccessToken]
     * and [refresh]. Concurrent callers share one refresh call; each caller
     * independently receives a value or rethrows the same exception.
     * A failed refresh clears all stored tokens.
     */
    suspend fun ensureFresh(): String {
        val deferred: CompletableDeferred<String>
        val amFirst: Boolean
        mutex.withLock {
            val existing = pendingRefresh
            if (existing != null) {
                deferred = existing
                amFirst = false
            } else {
                // withLock releases the mutex as this exception leaves. No deferred is created, so
                // later callers can still start a refresh after tokens are stored.
                if (refreshToken == null) throw NoTokensAvailable.INSTANCE
                deferred = CompletableDeferred()
                pendingRefresh = deferred
                amFirst = true
            }
        }

        // Joining callers suspend outside the lock. They get the first caller's token, or its
        // exception is rethrown to them.
        if (!amFirst) return deferred.await()

        return try {
            // The refresh token is re-read under the lock because clearTokens may have run since
            // the check above. The handler itself runs unlocked so that other callers can reach
            // the join path.
            val tokens = refresher(mutex.withLock { refreshToken ?: throw NoTokensAvailable.INSTANCE })
            mutex.withLock {
                // clearTokens ran while the handler worked (a logout): its result is not stored,
                // and this caller gets NoTokensAvailable like the callers that joined.
                if (pendingRefresh !== deferred) throw NoTokensAvailable.INSTANCE
                accessToken = tokens.accessToken
                // A handler result without a refresh token keeps the previous one.
                tokens.refreshToken?.let { refreshToken = it }
                expiresAt = tokens.expiresAt
                // The deferred is completed and cleared in the same locked block, so a later
                // caller starts a fresh refresh rather than joining a finished one.
                deferred.complete(tokens.accessToken)
                pendingRefresh = null
            }
            tokens.accessToken
        } catch (err: Throwable) {
            mutex.withLock {
                // Any failure, including the handler throwing, drops all tokens. The next call
                // then fails with NoTokensAvailable until tokens are stored again. A cancelled
                // caller keeps them, and after clearTokens the tokens and refresh that came since
                // are not this refresh's to drop.
                if (pendingRefresh === deferred) {
                    if (err !is CancellationException) {
                        accessToken = null
                        refreshToken = null
                        expiresAt = null
                    }
                    pendingRefresh = null
                }
                deferred.completeExceptionally(err)
            }
            throw err
        }
    }

    /** Clears the tokens and fails any pending refresh. */
    suspend fun clearTokens() {
        mutex.withLock {
            accessToken = null
            refreshToken = null
            expiresAt = null
            // Callers already waiting on the refresh get NoTokensAvailable instead of its result.
            pendingRefresh?.completeExceptionally(NoTokensAvailable.INSTANCE)
            pendingRefresh = null
        }
    }

    /** Stores tokens directly without performing a refresh. */
    suspend fun storeTokens(accessToken: String?, refreshToken: String?, expiresAt: Long?) {
        mutex.withLock {
            this.accessToken = accessToken
            // The values are replaced as given, including nulls. A null refresh token makes the
            // next needed refresh throw.
            this.refreshToken = refreshToken
            this.expiresAt = expiresAt
        }
    }

    /** Returns the current access and refresh tokens without side effects. */
    suspend fun getTokens(): Pair<String?, String?> =
        mutex.withLock { Pair(accessToken, refreshToken) }
}
