/*
 * Turns raw JSON from the social login and refresh endpoints into token objects, mapping error
 * codes and missing fields to CROSSxError. Both parsers go through parseJsonObject first, then
 * check the top-level code, then look for each token under several keys in a fixed order.
 */
package io.galdator.crossxsdk.core.utils

import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.core.types.CROSSxError
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * 社交令牌解析工具。
 *
 * - 解析登录返回的 access_token / refresh_token（兼容不同字段结构）。
 * - 解析 refresh 响应中的 access_token，兼容业务错误码。
 */
internal object SocialTokenParser {
    fun parseLoginTokens(rawJson: String): SocialLoginTokens {
        val root = parseJsonObject(rawJson, "/social/login")
        val ec = JsonUtils.getCode(root)
        // Only a negative top-level code counts as failure. For example, code -3 with message
        // "bad" throws AuthFailed("[-3] bad"), while a missing or non-negative code goes on to the
        // token lookup.
        if (ec != null && ec < 0) {
            val fallback = JsonUtils.getString(root, "message")
                ?: ResourceMessages.formatMessage(R.string.crossx_auth_backend_auth_failed)
            throw CROSSxError.AuthFailed("[$ec] $fallback")
        }

        val data = JsonUtils.getJsonObject(root, "data")
        // Root keys win over data keys here: access_token, else data.token, and refresh_token,
        // else data.refresh. If either token is missing, the login fails.
        val access = JsonUtils.getString(root, "access_token")
            ?: data?.let { JsonUtils.getString(it, "token") }
            ?: throw CROSSxError.AuthFailed(ResourceMessages.formatMessage(R.string.crossx_auth_missing_access_token))
        val refresh = JsonUtils.getString(root, "refresh_token")
            ?: data?.let { JsonUtils.getString(it, "refresh") }
            ?: throw CROSSxError.AuthFailed(ResourceMessages.formatMessage(R.string.crossx_auth_missing_refresh_token))
        val expiresAt = JsonUtils.getLong(root, "expires_at")
        return SocialLoginTokens(accessToken = access, refreshToken = refresh, expiresAt = expiresAt)
    }

    fun parseRefreshTokens(rawJson: String): SocialRefreshTokens {
        val root = parseJsonObject(rawJson, "/social/refresh/simple")
        val ec = JsonUtils.getCode(root)
        if (ec != null && ec < 0) throw CROSSxError.TokenExpired

        val data = JsonUtils.getJsonObject(root, "data")
        val dataErrorCode = data?.let { JsonUtils.getCode(it) }
        val dataMessage = data?.let { JsonUtils.getString(it, "message") }?.trim()
        // A refresh can fail inside data while the top-level code looks fine, so code 1007 or the
        // message "token verification failed" in any case means TokenExpired. A null message
        // compares as not equal.
        val isTokenVerificationFailed = dataErrorCode == 1007 ||
            dataMessage.equals("token verification failed", ignoreCase = true)
        if (isTokenVerificationFailed) {
            throw CROSSxError.TokenExpired
        }

        // Unlike login, data keys are tried before root ones, and only the access token is
        // required.
        val access = data?.let {
            JsonUtils.getString(it, "access_token") ?: JsonUtils.getString(it, "token")
        }
            ?: JsonUtils.getString(root, "access_token")
            ?: throw CROSSxError.AuthFailed(ResourceMessages.formatMessage(R.string.crossx_auth_refresh_missing_token))
        val refresh = data?.let {
            JsonUtils.getString(it, "refresh_token") ?: JsonUtils.getString(it, "refresh")
        }
            ?: JsonUtils.getString(root, "refresh_token")
        return SocialRefreshTokens(accessToken = access, refreshToken = refresh)
    }

    /**
     * Invalid JSON or a root that is not an object becomes AuthFailed naming the endpoint label.
     */
    private fun parseJsonObject(raw: String, label: String): JsonObject = runCatching {
        JsonUtils.json.parseToJsonElement(raw).jsonObject
    }.getOrElse {
        throw CROSSxError.AuthFailed(ResourceMessages.formatMessage(R.string.crossx_auth_response_parse_failed, label))
    }
}
