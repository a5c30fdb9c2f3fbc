/*
 * Runs OAuth sign-in and session restore. completeSignIn stores a random state and opens the
 * provider's page through OAuthPort. It then checks the returned state and trades the callback's
 * exchange token for backend tokens. Only once the access token passes the expiry and validity
 * check does it save tokens and user details to storage and the TokenManager. restoreSession reads
 * those same storage keys back on a later start and rebuilds the AuthResult, clearing the keys
 * when the session no longer holds. The key names written by one method are the ones the other
 * reads, so renaming a key on one side breaks the other.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.core.ports.ClockPort
import io.galdator.crossxsdk.core.ports.CryptoProvider
import io.galdator.crossxsdk.core.ports.HttpMethod
import io.galdator.crossxsdk.core.ports.HttpTransport
import io.galdator.crossxsdk.core.ports.Logger
import io.galdator.crossxsdk.core.ports.OAuthPort
import io.galdator.crossxsdk.core.ports.StoragePort
import io.galdator.crossxsdk.core.ports.WalletProviderPort
import io.galdator.crossxsdk.core.services.TokenManager
import io.galdator.crossxsdk.core.types.AuthResult
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.JWTPayload
import io.galdator.crossxsdk.core.types.SDKConfig
import io.galdator.crossxsdk.core.types.SDKEnvironment
import io.galdator.crossxsdk.core.types.SDKSignInProvider
import io.galdator.crossxsdk.core.types.UserInfo
import io.galdator.crossxsdk.core.utils.JwtUtils
import io.galdator.crossxsdk.core.utils.SocialTokenParser
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class OAuthSignInUseCase(
    val crypto: CryptoProvider,
    val storage: StoragePort,
    val network: HttpTransport,
    val oauth: OAuthPort,
    walletProvider: WalletProviderPort,
    val tokenStore: TokenManager,
    val time: ClockPort,
    val config: SDKConfig,
    logger: Logger,
) {
    suspend fun completeSignIn(provider: SDKSignInProvider): AuthResult {
        // 流程：
        // 1. 启动 OAuth 登录 (oauth.signIn)
        // 2. 获取 callback 中的 Firebase 交换 Token
        // 3. 使用 Firebase Token 换取后端 Token
        val store = storage
        // Sixteen random bytes encode as a 22-character unpadded base64url string made only of
        // letters, digits, '-' and '_', which URLEncoder leaves unchanged in buildAuthUrl.
        val stateBytes = Base64.getUrlEncoder().withoutPadding().encodeToString(crypto.randomBytes(16))
        // The state is persisted before the browser opens because verifyOAuthState reads the
        // expected value back from storage, not from this local variable.
        store.storeBytes(stateBytes.encodeToByteArray(), "crossx_oauth_state")

        // If building the URL or running the auth flow throws, cancellation included, the stored
        // state is removed before rethrowing, so no state is left behind for a later attempt.
        val callback = try {
            val authUrl = buildAuthUrl(provider, stateBytes)
            oauth.openAuthFlow(authUrl, config.callbackScheme, provider)
        } catch (throwable: Throwable) {
            runCatching { store.removeValue("crossx_oauth_state") }
            throw throwable
        }
        try {
            verifyOAuthState(callback.state)
        } catch (throwable: Throwable) {
            runCatching { store.removeValue("crossx_oauth_state") }
            throw throwable
        }
        // Removal after a successful check is best-effort, and a storage failure here is
        // swallowed.
        runCatching { store.removeValue("crossx_oauth_state") }

        // The callback's own provider takes precedence; otherwise the requested provider's path is
        // normalized, so Google gives "google". A null exchange token stops sign-in before any
        // backend call is made.
        val firebaseToken = callback.resolveFirebaseExchangeToken(
            callback.provider ?: normalizeProvider(providerPath(provider)),
        ) ?: throw CROSSxError.AuthFailed("oauth callback missing exchange token")
        
        val tokens = exchangeFirebaseToken(firebaseToken)
        
        // 必须先完成 Token 验证，才能保存 Session
        val verify = crypto.verifyJwt(tokens.accessToken)
        val claims = verify.payload
        // 当前时间（秒）
        val now = time.nowEpochSeconds()
        // Expiry with the default clock-skew tolerance is checked first and wins over
        // verify.valid. A token that verify marks valid is therefore still rejected once it is
        // past its expiry plus the tolerance.
        val valid = when {
            claims.isExpiredWithClockSkew(now, JWTPayload.DEFAULT_CLOCK_SKEW_TOLERANCE_SECONDS) -> false
            verify.valid -> true
            else -> false
        }
        
        // When this throws, no token from this exchange has been written to the TokenManager or to
        // storage.
        if (!valid) throw CROSSxError.AuthFailed("invalid token")
        
        // 更新 TokenManager 状态
        tokenStore.storeTokens(tokens.accessToken, tokens.refreshToken, tokens.expiresAt ?: claims.exp)
        
        // 只有验证通过后才持久化
        store.storeBytes(tokens.accessToken.encodeToByteArray(), "crossx_auth_token")
        store.storeBytes(tokens.refreshToken.encodeToByteArray(), "crossx_refresh_token")
        // Any earlier verified-session marker is removed for the new tokens, and a failure to
        // remove it is ignored.
        runCatching { store.removeValue("crossx_auth_session_verified") }

        // 解析 Provider 和 Email
        val loginType = callback.provider
            ?: JwtUtils.getSignInProvider(firebaseToken)
            ?: normalizeProvider(providerPath(provider))
        // Each optional detail below follows the same rule: a present value is stored and a null
        // one removes the key, so details from an earlier sign-in do not carry over.
        loginType?.let { store.storeBytes(it.encodeToByteArray(), "crossx_user_login_type") }
            ?: runCatching { store.removeValue("crossx_user_login_type") }

        val email = callback.email
            ?: JwtUtils.getEmail(firebaseToken)
        email?.let { store.storeBytes(it.encodeToByteArray(), "crossx_user_email") }
            ?: runCatching { store.removeValue("crossx_user_email") }

        // After trimming, a blank token counts as absent, so an empty string removes the key
        // instead of being stored.
        val oauthAccessToken = callback.accessToken?.trim()?.takeIf { it.isNotEmpty() }
        oauthAccessToken?.let { store.storeBytes(it.encodeToByteArray(), "crossx_oauth_access_token") }
            ?: runCatching { store.removeValue("crossx_oauth_access_token") }

        val oauthIdToken = callback.idToken?.trim()?.takeIf { it.isNotEmpty() }
        oauthIdToken?.let { store.storeBytes(it.encodeToByteArray(), "crossx_oauth_id_token") }
            ?: runCatching { store.removeValue("crossx_oauth_id_token") }

        val oauthSub = callback.sub?.trim()?.takeIf { it.isNotEmpty() }
        oauthSub?.let { store.storeBytes(it.encodeToByteArray(), "crossx_oauth_sub") }
            ?: runCatching { store.removeValue("crossx_oauth_sub") }

        // 持久化 User ID (Provider UID)
        val userId = JwtUtils.getProviderUid(firebaseToken, loginType)
        userId?.let { store.storeBytes(it.encodeToByteArray(), "crossx_user_id") }
            ?: runCatching { store.removeValue("crossx_user_id") }

        // The user id is the verified claims' sub, and sub falls back to it when the callback has
        // none. The email prefers the claim over the callback's value or the exchange token's
        // value.
        return AuthResult(
            true,
            null,
            user = UserInfo(
                id = claims.sub,
                email = claims.email ?: email,
                provider = loginType,
                accessToken = oauthAccessToken,
                idToken = oauthIdToken,
                sub = oauthSub ?: claims.sub,
            )
        )
    }

    /**
     * Returns null, meaning no session, in three cases: either stored token is missing or blank,
     * the TokenManager cannot give an access token, or the token fails the same expiry and
     * validity check used at sign-in.
     */
    suspend fun restoreSession(): AuthResult? {
        val store = storage
        val accessToken = store.loadBytes("crossx_auth_token")?.decodeToString()
        val refreshToken = store.loadBytes("crossx_refresh_token")?.decodeToString()
        if (accessToken.isNullOrBlank() || refreshToken.isNullOrBlank()) {
            return null
        }

        // A token that cannot be decoded gives a null expiry instead of failing here, and it is
        // still handed to the TokenManager.
        val expiresAt = runCatching { crypto.decodeJwt(accessToken).exp }.getOrNull()
        tokenStore.storeTokens(accessToken, refreshToken, expiresAt)

        // The token verified below is whatever TokenManager.getAccessToken returns. If that call
        // throws, both tokens and the session marker are removed from storage and the TokenManager
        // is cleared.
        val validatedAccessToken = runCatching { tokenStore.getAccessToken() }.getOrElse {
            store.removeValue("crossx_auth_token")
            store.removeValue("crossx_refresh_token")
            store.removeValue("crossx_auth_session_verified")
            tokenStore.clearTokens()
            return null
        }

        val verify = crypto.verifyJwt(validatedAccessToken)
        // 当前时间（秒）
        val now = time.nowEpochSeconds()
        val claims = verify.payload
        val valid = when {
            claims.isExpiredWithClockSkew(now, JWTPayload.DEFAULT_CLOCK_SKEW_TOLERANCE_SECONDS) -> false
            verify.valid -> true
            else -> false
        }
        // An invalid session clears the tokens, the stored user details and any leftover OAuth
        // state, so the next start finds no session.
        if (!valid) {
            store.removeValue("crossx_auth_token")
            store.removeValue("crossx_refresh_token")
            store.removeValue("crossx_auth_session_verified")
            store.removeValue("crossx_user_email")
            store.removeValue("crossx_user_login_type")
            store.removeValue("crossx_oauth_access_token")
            store.removeValue("crossx_oauth_id_token")
            store.removeValue("crossx_oauth_sub")
            store.removeValue("crossx_oauth_state")
            tokenStore.clearTokens()
            return null
        }
        
        // Stored values are trimmed and blank ones treated as absent, matching how completeSignIn
        // wrote them.
        val loginType = store.loadBytes("crossx_user_login_type")?.decodeToString()?.trim()?.takeIf { it.isNotEmpty() }
        // 优先使用 Token 中的 email，如果没有，再看本地存储
        var email = store.loadBytes("crossx_user_email")?.decodeToString()?.trim()?.takeIf { it.isNotEmpty() }
        val oauthAccessToken = store.loadBytes("crossx_oauth_access_token")?.decodeToString()?.trim()?.takeIf { it.isNotEmpty() }
        val oauthIdToken = store.loadBytes("crossx_oauth_id_token")?.decodeToString()?.trim()?.takeIf { it.isNotEmpty() }
        val oauthSub = store.loadBytes("crossx_oauth_sub")?.decodeToString()?.trim()?.takeIf { it.isNotEmpty() }
        
        // 如果解码后的 JWT 中包含 Email，则优先使用它
        if (claims.email != null) {
            email = claims.email
        }
        
        return AuthResult(
            true,
            null,
            user = UserInfo(
                id = claims.sub,
                email = email,
                provider = loginType,
                accessToken = oauthAccessToken,
                idToken = oauthIdToken,
                sub = oauthSub ?: claims.sub,
            )
        )
    }

    /**
     * Posts the exchange token as auth_code, with login_type firebase, to the current
     * environment's API base. Errors from the request or from the token parser propagate unchanged
     * to the caller.
     */
    suspend fun exchangeFirebaseToken(code: String): BackendTokensCopy {
        // Resolve the API base URL from the current SDKEnvironment
        val env = SDKEnvironment.current()
        val endpoint = "${env.apiBaseUrl}/cross-auth/social/login"
        
        val json = Json.encodeToString(
            JsonObject.serializer(),
            buildJsonObject {
                put("auth_code", code)
                put("login_type", "firebase")
            }
        )
        
        val response = network.request(
            url = endpoint,
            method = HttpMethod.POST,
            headers = mapOf("Content-Type" to "application/json"),
            body = json.encodeToByteArray()
        )
        
        val tokens = SocialTokenParser.parseLoginTokens(response.decodeToString())
        return BackendTokensCopy(
            accessToken = tokens.accessToken,
            refreshToken = tokens.refreshToken,
            expiresAt = tokens.expiresAt
        )
    }

    /**
     * Trailing slashes are trimmed from the service URL so the path's leading slash is not
     * doubled. For Google the result is the base followed by
     * /google?redirectScheme=<scheme>&state=<state>, with both query values URL-encoded.
     */
    fun buildAuthUrl(provider: SDKSignInProvider, state: String): String {
        val base = SDKEnvironment.current().oauthServiceUrl.trimEnd('/')
        val path = providerPath(provider)
        val scheme = URLEncoder.encode(config.callbackScheme, Charsets.UTF_8.name())
        val encodedState = URLEncoder.encode(state, Charsets.UTF_8.name())
        return "$base$path" +
            "?redirectScheme=$scheme" +
            "&state=$encodedState"
    }

    /**
     * Both values are trimmed and must be non-empty, and an absent value on either side fails as
     * missing rather than invalid. MessageDigest.isEqual compares the bytes in a time that does
     * not depend on where they first differ.
     */
    fun verifyOAuthState(state: String?) {
        val store = storage
        val expected = store.loadBytes("crossx_oauth_state")?.decodeToString()?.trim()?.takeIf { it.isNotEmpty() }
            ?: throw CROSSxError.AuthFailed("missing oauth state")
        val actual = state?.trim()?.takeIf { it.isNotEmpty() }
            ?: throw CROSSxError.AuthFailed("missing oauth state")
        if (!MessageDigest.isEqual(expected.encodeToByteArray(), actual.encodeToByteArray())) {
            throw CROSSxError.AuthFailed("invalid oauth state")
        }
    }

    companion object {
        /**
         * Trims spaces and slashes, then lowercases, so "/Google" and "google.com" both give
         * "google". Input that is empty after trimming gives null, and unknown names pass through
         * lowercased.
         */
        fun normalizeProvider(provider: String): String? {
            val value = provider.trim().trim('/').lowercase()
            if (value.isEmpty()) return null
            return when (value.trim().lowercase()) {
                "apple", "apple.com" -> "apple"
                "google", "google.com" -> "google"
                else -> value.trim().takeIf { it.isNotEmpty() }
            }
        }

        /**
         * All has no page of its own and uses the Google path.
         */
        fun providerPath(provider: SDKSignInProvider): String {
            return when (provider) {
                SDKSignInProvider.All -> "/google"
                SDKSignInProvider.Google -> "/google"
                SDKSignInProvider.Apple -> "/apple"
            }
        }
    }
}
