/*
 * Exchanges a refresh token for a new token pair by POSTing JSON to the gateway. It then parses
 * the response, reads the access token's expiry from its JWT and stores the tokens on a
 * best-effort basis. The response is parsed before anything is stored, so a failed request or bad
 * body leaves storage untouched, and so does a sign-out that removed the refresh token meanwhile.
 */
package io.galdator.crossxsdk.sdk.internal

import io.galdator.crossxsdk.core.ports.CryptoProvider
import io.galdator.crossxsdk.core.ports.HttpMethod
import io.galdator.crossxsdk.core.ports.HttpTransport
import io.galdator.crossxsdk.core.ports.StoragePort
import io.galdator.crossxsdk.core.services.RefreshResult
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.SDKEnvironment
import io.galdator.crossxsdk.core.utils.SocialTokenParser
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Refreshes the CROSSx access token via the gateway
 * `/cross-auth/social/refresh/simple` endpoint, then persists the new tokens.
 */
class TokenRefresher(
    private val network: HttpTransport,
    private val storage: StoragePort,
    private val crypto: CryptoProvider,
) {

    suspend fun refresh(refreshToken: String): RefreshResult {
        // The base URL is read from the current environment on every call.
        val url = "${SDKEnvironment.current().apiBaseUrl}/cross-auth/social/refresh/simple"

        // The encoded body looks like {"refresh_token":"<token>"}.
        val body = buildJsonObject {
            put("refresh_token", refreshToken)
        }.let { Json.encodeToString(JsonObject.serializer(), it) }

        val bytes: ByteArray
        try {
            // Every failure from the transport but the caller's cancellation is rethrown as
            // CROSSxError.NetworkError with the original as its cause.
            bytes = network.request(
                url = url,
                method = HttpMethod.POST,
                headers = mapOf("Content-Type" to "application/json"),
                body = body.encodeToByteArray(),
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            throw CROSSxError.NetworkError(e)
        }

        // Parse the token pair from the response; an expired token means the session is over
        val bodyText = bytes.decodeToString()
        // Only TokenExpired is translated, into SessionExpired; any other parser exception
        // propagates unchanged.
        val tokens = try {
            SocialTokenParser.parseRefreshTokens(bodyText)
        } catch (e: CROSSxError.TokenExpired) {
            throw CROSSxError.SessionExpired
        }

        // Decode JWT to get expiration
        val exp: Long? = runCatching { crypto.decodeJwt(tokens.accessToken).exp }.getOrNull()

        // Persist tokens; storage failures are ignored. A sign-out during the request removed the
        // refresh token that was spent, and the new tokens are then not written back.
        val signedIn = runCatching { storage.loadBytes("crossx_refresh_token")?.decodeToString() == refreshToken }.getOrDefault(false)
        if (signedIn) runCatching {
            storage.storeBytes(tokens.accessToken.encodeToByteArray(), "crossx_auth_token")
        }
        // The refresh token is written only when it is non-null and non-blank; otherwise storage
        // is not touched for it.
        tokens.refreshToken?.takeIf { it.isNotBlank() && signedIn }?.let { refreshToken ->
            runCatching {
                storage.storeBytes(refreshToken.encodeToByteArray(), "crossx_refresh_token")
            }
        }

        // The refreshToken field is returned as parsed, and exp is null when JWT decoding failed.
        return RefreshResult(
            accessToken = tokens.accessToken,
            refreshToken = tokens.refreshToken,
            expiresAt = exp,
        )
    }

}
