/*
 * Wraps another NetworkPort so that every request carries a bearer access token plus project, app
 * and app-type headers. Both public request overloads go through one recursive helper. The helper
 * gets a token from the TokenStore, merges the headers and delegates to the wrapped port. On
 * NetworkError.Unauthorized it forces a token refresh and calls itself with a higher retry count.
 */
package io.galdator.crossxsdk.adapters.network

import io.galdator.crossxsdk.core.ports.HTTPMethod
import io.galdator.crossxsdk.core.ports.LoggerPort
import io.galdator.crossxsdk.core.ports.NetworkPort
import io.galdator.crossxsdk.core.ports.NoopLogger
import io.galdator.crossxsdk.core.services.TokenStore
import io.galdator.crossxsdk.core.types.NetworkError

class AuthenticatedNetworkAdapter(
    private val baseNetwork: NetworkPort,
    private val tokenStore: TokenStore,
    private val projectId: String,
    private val appId: String,
    private val appType: String = "android",
    private val logger: LoggerPort = NoopLogger,
    private val maxRetries: Int = 1,
) : NetworkPort {

    override suspend fun request(
        url: String,
        method: HTTPMethod,
        headers: Map<String, String>?,
        body: ByteArray?,
    ): ByteArray = performRequest(url, method, headers, body, timeoutSeconds = null, retryCount = 0)

    override suspend fun request(
        url: String,
        method: HTTPMethod,
        headers: Map<String, String>?,
        body: ByteArray?,
        timeoutSeconds: Long,
    ): ByteArray = performRequest(url, method, headers, body, timeoutSeconds = timeoutSeconds, retryCount = 0)

    private suspend fun performRequest(
        url: String,
        method: HTTPMethod,
        headers: Map<String, String>?,
        body: ByteArray?,
        timeoutSeconds: Long?,
        retryCount: Int,
    ): ByteArray {
        val token = tokenStore.validAccessToken()
        // The caller's headers are copied and then overwritten, so a caller-supplied Authorization
        // or X- value of the same key is replaced before reaching the base port.
        val mergedHeaders = (headers?.toMutableMap() ?: mutableMapOf()).apply {
            put("Authorization", "Bearer $token")
            put("X-Project-Id", projectId)
            put("X-App-Id", appId)
            put("X-App-Type", appType)
        }

        return try {
            // A null timeout selects the overload without a timeout, leaving the base port's own
            // default in effect.
            if (timeoutSeconds == null) {
                baseNetwork.request(url, method, mergedHeaders, body)
            } else {
                baseNetwork.request(url, method, mergedHeaders, body, timeoutSeconds)
            }
        } catch (error: NetworkError) {
            // On 401, refresh the token and retry up to maxRetries times
            if (error is NetworkError.Unauthorized && retryCount < maxRetries) {
                tokenStore.forceRefresh()
                // The original headers, not the merged ones, are passed so that the retry reads
                // the refreshed token again. With maxRetries 1, the first 401 refreshes and
                // retries with count 1, and a second 401 is rethrown. With maxRetries 0, no retry
                // happens.
                performRequest(url, method, headers, body, timeoutSeconds, retryCount + 1)
            } else {
                // Other NetworkError cases are rethrown unchanged. Exceptions that are not
                // NetworkError are never caught here.
                throw error
            }
        }
    }
}
