/*
 * Exchanges the current token pair for new ones at the social refresh endpoint and stores the
 * result. The request body is hand-built JSON and the response is parsed by AuthApiParsers. The
 * new tokens are written to the same storage keys that AuthSessionDelegate reads.
 */
package io.galdator.crossxsdk.sdk.internal

import io.galdator.crossxsdk.core.ports.CryptoPort
import io.galdator.crossxsdk.core.ports.HTTPMethod
import io.galdator.crossxsdk.core.ports.NetworkPort
import io.galdator.crossxsdk.core.ports.StoragePort
import io.galdator.crossxsdk.core.services.RefreshResult
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.SDKConfig
import io.galdator.crossxsdk.core.utils.AuthApiParsers

internal class TokenRefreshService(
    private val config: SDKConfig,
    private val network: NetworkPort,
    private val storage: StoragePort,
    private val crypto: CryptoPort,
) {
    suspend fun refreshTokens(
        currentAccessToken: String,
        currentRefreshToken: String,
    ): RefreshResult {
        val url = "${config.apiBaseUrl}/cross-auth/social/refresh"
        val body =
            jsonEncode(
                mapOf(
                    "refresh_token" to currentRefreshToken,
                    "access_token" to currentAccessToken,
                ),
            )
        val bytes =
            try {
                network.request(
                    url = url,
                    method = HTTPMethod.POST,
                    headers = mapOf("Content-Type" to "application/json"),
                    body = body.encodeToByteArray(),
                )
            } catch (t: Throwable) {
                // Any failure from the request becomes CROSSxError.NetworkError, which
                // SdkErrorMapper returns as it is.
                throw CROSSxError.NetworkError(t)
            }

        val parsed = AuthApiParsers.parseSocialRefreshResponse(bytes.decodeToString())
        // expiresAt is the access token's exp claim, or null if decoding throws; in that case the
        // token is still saved and returned.
        val expiresAt = runCatching { crypto.decodeJwt(parsed.accessToken).exp }.getOrNull()

        storage.storeBytes(parsed.accessToken.encodeToByteArray(), "crossx_auth_token")
        // The stored refresh token is replaced only when the response carries a non-blank one.
        // Otherwise the previous value stays in storage, while the returned result reports the
        // response value as given.
        parsed.refreshToken?.takeIf { it.isNotBlank() }?.let {
            storage.storeBytes(it.encodeToByteArray(), "crossx_refresh_token")
        }

        return RefreshResult(
            accessToken = parsed.accessToken,
            refreshToken = parsed.refreshToken,
            expiresAt = expiresAt,
        )
    }

    // Builds a flat JSON object of string values.
    private fun jsonEncode(map: Map<String, String>): String =
        map.entries.joinToString(prefix = "{", postfix = "}") { (k, v) ->
            "\"${escapeJson(k)}\":\"${escapeJson(v)}\""
        }

    /**
     * Backslashes are doubled first so that the backslashes added by the later replacements are
     * not escaped again; for example, a"b becomes a\"b, with the quote escaped once.
     */
    private fun escapeJson(input: String): String =
        input
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "\\t")
}
