/*
 * Wraps another HttpTransport so every request carries a bearer access token and fixed project and
 * app identity headers. Both public entry points funnel into sendWithRetry. It fetches the token
 * from the session service, merges the headers, and calls the inner transport's plain or timed
 * method depending on whether a timeout was given. Any NetworkError the inner transport throws is
 * passed on to the caller.
 */
package io.galdator.crossxsdk.adapters.network

import io.galdator.crossxsdk.core.ports.HttpMethod
import io.galdator.crossxsdk.core.ports.HttpTransport
import io.galdator.crossxsdk.core.ports.Logger
import io.galdator.crossxsdk.core.ports.log
import io.galdator.crossxsdk.core.services.SessionService
import io.galdator.crossxsdk.core.services.TokenManager
import io.galdator.crossxsdk.core.types.NetworkError

internal class AuthenticatedNetwork(
    private val baseNetwork: HttpTransport,
    private val sessionTokenResolver: SessionService,
    private val tokenStore: TokenManager,
    private val projectId: String,
    private val appId: String,
    private val appVersion: String,
    private val logger: Logger,
) : HttpTransport {
    override suspend fun request(
        path: String,
        method: HttpMethod,
        headers: Map<String, String>?,
        body: ByteArray?,
    ): ByteArray = sendWithRetry(path, method, headers, body, timeoutMillis = null, retryCount = 0)

    override suspend fun requestWithTimeout(
        path: String,
        method: HttpMethod,
        headers: Map<String, String>?,
        body: ByteArray?,
        timeoutMillis: Long,
    ): ByteArray = sendWithRetry(path, method, headers, body, timeoutMillis, retryCount = 0)

    /**
     * A null timeoutMillis routes to the inner request method. Any value, including zero, goes to
     * requestWithTimeout unchanged.
     */
    private suspend fun sendWithRetry(
        path: String,
        method: HttpMethod,
        headers: Map<String, String>?,
        body: ByteArray?,
        timeoutMillis: Long?,
        retryCount: Int,
    ): ByteArray {
        // The token is read on every call, so each attempt uses whatever the session service
        // returns at that moment.
        val accessToken = sessionTokenResolver.getAccessToken()
        // The caller's map is copied, never mutated. The fixed headers are written after it, so a
        // caller-supplied Authorization or X-App-Id value is always replaced; for example
        // {"Authorization": "x"} becomes "Bearer <token>".
        val effectiveHeaders = (headers ?: emptyMap()).toMutableMap().apply {
            this["Authorization"] = "Bearer $accessToken"
            this["X-Project-Id"] = projectId
            this["X-App-Id"] = appId
            this["X-App-Type"] = "android"
            this["X-App-Platform"] = "android"
            this["X-App-Version"] = appVersion
        }
        return try {
            if (timeoutMillis == null) {
                baseNetwork.request(path, method, effectiveHeaders, body)
            } else {
                baseNetwork.requestWithTimeout(path, method, effectiveHeaders, body, timeoutMillis)
            }
        } catch (error: NetworkError) {
            when (error) {
                is NetworkError.Unauthorized -> {
                    // The retry budget is zero, so the check below rethrows before any retry.
                    if (retryCount >= 0) throw error
                    logger.log(
                        "401 received for ${method.name} $path, refreshing access token and retrying (${retryCount + 1}/0)"
                    )
                    tokenStore.clearTokens()
                    sendWithRetry(path, method, headers, body, timeoutMillis, retryCount = retryCount + 1)
                }

                else -> throw error
            }
        }
    }
}
