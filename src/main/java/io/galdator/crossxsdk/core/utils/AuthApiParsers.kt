/*
 * Turns raw JSON from the social login and refresh endpoints into token pairs, reporting failures
 * as CROSSxError. Both parsers read the body as an object, reject negative codes, and then look
 * for tokens both at the top level and under data. They search in opposite orders: login prefers
 * access_token and refresh_token, while refresh prefers data.token and data.refresh.
 */
package io.galdator.crossxsdk.core.utils

import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.core.types.CROSSxError
import kotlinx.serialization.json.JsonObject

/**
 * Centralized parsing for authentication endpoints.
 */
object AuthApiParsers {
    fun parseSocialLoginResponse(rawJson: String): SocialLoginTokens {
        val obj = parseObjectOrThrow(rawJson, "/social/login")
        val code = JsonUtils.getCode(obj)
        // Only negative codes fail here. A missing code, or one such as 0 or 200, goes on to token
        // extraction.
        if (code != null && code < 0) {
            val message =
                JsonUtils.getString(obj, "message")
                    ?: SDKStrings.get(R.string.crossx_auth_backend_auth_failed)
            // The code is kept in the message, so code -3 gives "[-3] " followed by the backend or
            // default text.
            throw CROSSxError.AuthFailed("[$code] $message")
        }

        val data = JsonUtils.getJsonObject(obj, "data")
        val accessToken =
            JsonUtils.getString(obj, "access_token")
                ?: data?.let { JsonUtils.getString(it, "token") }
                ?: throw CROSSxError.AuthFailed(SDKStrings.get(R.string.crossx_auth_missing_access_token))
        val refreshToken =
            JsonUtils.getString(obj, "refresh_token")
                ?: data?.let { JsonUtils.getString(it, "refresh") }
                ?: throw CROSSxError.AuthFailed(SDKStrings.get(R.string.crossx_auth_missing_refresh_token))
        // expires_at is read only from the top level, and it stays null when absent.
        val expiresAt = JsonUtils.getLong(obj, "expires_at")

        return SocialLoginTokens(
            accessToken = accessToken,
            refreshToken = refreshToken,
            expiresAt = expiresAt,
        )
    }

    fun parseSocialRefreshResponse(rawJson: String): SocialRefreshTokens {
        val obj = parseObjectOrThrow(rawJson, "/social/refresh")
        val code = JsonUtils.getCode(obj)
        if (code != null && code < 0) {
            // Any negative code is reported as an expired token, whatever message the body
            // carries.
            throw CROSSxError.TokenExpired
        }

        val data = JsonUtils.getJsonObject(obj, "data")
        val accessToken =
            data?.let { JsonUtils.getString(it, "token") }
                ?: JsonUtils.getString(obj, "access_token")
                ?: throw CROSSxError.AuthFailed(SDKStrings.get(R.string.crossx_auth_refresh_missing_token))
        // Unlike login, a missing refresh token is allowed and yields null, so callers must handle
        // a refresh that returns only an access token.
        val refreshToken =
            data?.let { JsonUtils.getString(it, "refresh") }
                ?: JsonUtils.getString(obj, "refresh_token")

        return SocialRefreshTokens(
            accessToken = accessToken,
            refreshToken = refreshToken,
        )
    }

    /**
     * Any parse failure becomes AuthFailed naming the endpoint label, and the original exception
     * is dropped.
     */
    private fun parseObjectOrThrow(raw: String, endpointLabel: String): JsonObject =
        runCatching { JsonUtils.parseObject(raw) }.getOrElse { throw CROSSxError.AuthFailed(
            SDKStrings.get(R.string.crossx_auth_response_parse_failed, endpointLabel)
        ) }

    data class SocialLoginTokens(
        val accessToken: String,
        val refreshToken: String,
        val expiresAt: Long?,
    )

    data class SocialRefreshTokens(
        val accessToken: String,
        val refreshToken: String?,
    )
}
