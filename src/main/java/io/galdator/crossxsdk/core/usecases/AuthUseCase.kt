/*
 * Runs one OAuth sign-in round and turns its result into a stored SDK session. completeOAuthLogin
 * saves a random state, opens the provider flow built by buildAuthUrl, and checks the returned
 * state with verifyState before the finally block deletes it. It then trades the callback's
 * exchange token for backend tokens in exchangeFirebaseToken and checks the access token's expiry,
 * signature and subject. It also requires the subject to match the user id already held in
 * storage. It rewrites several storage keys, including crossx_user_id, which the next call reads
 * back as the current user.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.core.ports.CryptoProvider
import io.galdator.crossxsdk.core.ports.HttpMethod
import io.galdator.crossxsdk.core.ports.HttpTransport
import io.galdator.crossxsdk.core.ports.ClockPort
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

import kotlin.text.Charsets

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class AuthUseCase(
    private val crypto: CryptoProvider,
    private val storage: StoragePort,
    private val network: HttpTransport,
    private val oauth: OAuthPort,
    walletProvider: WalletProviderPort,
    private val tokenStore: TokenManager,
    private val time: ClockPort,
    private val config: SDKConfig,
    logger: Logger,
) {

    companion object {
        /**
         * Trims whitespace, then slashes, then lowercases, so "/apple" gives "apple" and "
         * Google.com " gives "google". Blank input gives null, and any other value comes back
         * lowercased as it is, so "GitHub" gives "github".
         */
        fun normalizeProvider(value: String): String? {
            val raw = value.trim().trim('/').lowercase()
            if (raw.isEmpty()) return null
            return when (raw) {
                "apple.com", "apple" -> "apple"
                "google.com", "google" -> "google"
                else -> raw
            }
        }
    }

    suspend fun completeOAuthLogin(): AuthResult {
        val prefs = storage
        val loginTypeRaw = prefs.loadBytes("crossx_user_login_type")
            ?.decodeToString()
            ?.trim()
            ?.lowercase()

        // A missing or unknown stored login type falls to All, which providerToPath sends down the
        // Google path.
        val signInProvider = when (loginTypeRaw) {
            "apple", "apple.com" -> SDKSignInProvider.Apple
            "google", "google.com" -> SDKSignInProvider.Google
            else -> SDKSignInProvider.All
        }

        // 16 random bytes become a 22-character unpadded base64url string. It must be stored
        // before the flow opens so that verifyState has something to compare against.
        val stateBytes = crypto.randomBytes(16)
        val state = Base64.getUrlEncoder().withoutPadding().encodeToString(stateBytes)
        prefs.storeBytes(state.toByteArray(), "crossx_oauth_state")

        val callback = try {
            val authUrl = buildAuthUrl(signInProvider, state)
            val callbackResult = oauth.openAuthFlow(authUrl, config.callbackScheme, signInProvider)
            verifyState(callbackResult.state)
            callbackResult
        } finally {
            try {
                prefs.removeValue("crossx_oauth_state")
            } catch (_: Throwable) {
            }
        }

        // With no provider in the callback, the path for Apple becomes "apple" and the path for
        // Google or All becomes "google".
        val fallbackProvider = callback.provider ?: normalizeProvider(providerToPath(signInProvider))
        val exchangeToken = callback.resolveFirebaseExchangeToken(fallbackProvider)
            ?: throw CROSSxError.AuthFailed("oauth callback missing exchange token")

        val tokens = exchangeFirebaseToken(exchangeToken)

        val verifyResult = crypto.verifyJwt(tokens.accessToken)
        val payload = verifyResult.payload
        val now = time.nowEpochSeconds()
        // Rejected when expired beyond the skew; otherwise accepted only if the signature is valid.
        val isRejected = if (payload.isExpiredWithClockSkew(now, allowedSkewSeconds = JWTPayload.DEFAULT_CLOCK_SKEW_TOLERANCE_SECONDS)) {
            true
        } else {
            !verifyResult.valid
        }
        if (isRejected) {
            throw CROSSxError.AuthFailed("invalid token")
        }

        // Provider precedence is the callback value, then the claim read from the exchange token,
        // then the provider the flow was started with.
        val provider = callback.provider
            ?: JwtUtils.getSignInProvider(exchangeToken)
            ?: normalizeProvider(providerToPath(signInProvider))

        val callbackSub = callback.sub?.trim()?.ifEmpty { null }
        // A blank callback sub counts as absent, so the sub is then taken from the exchange token
        // for the resolved provider.
        val derivedSub = callbackSub ?: JwtUtils.getProviderUid(exchangeToken, provider)?.trim()?.ifEmpty { null }

        // The stored user id wins. Otherwise the sub of the stored auth token is used, and a token
        // that fails to decode counts as absent. With neither present, the call fails, so an
        // existing session is required.
        val currentUserId = prefs.loadBytes("crossx_user_id")?.decodeToString()?.trim()?.ifEmpty { null }
            ?: prefs.loadBytes("crossx_auth_token")?.decodeToString()?.trim()?.ifEmpty { null }?.let { token ->
                try { crypto.decodeJwt(token).sub.trim().ifEmpty { null } } catch (_: Throwable) { null }
            }
        if (currentUserId == null) {
            throw CROSSxError.NotAuthenticated
        }

        val tokenSub = payload.sub?.trim()?.ifEmpty { null }
        // The check runs only when at least one subject is known, and it passes if either subject
        // equals the current user. When both are null, any account is accepted.
        if (tokenSub != null || derivedSub != null) {
            if (tokenSub != currentUserId && derivedSub != currentUserId) {
                throw CROSSxError.AccountMismatch
            }
        }

        // The backend's expiry is preferred, and the JWT exp claim is used only when the backend
        // gives none.
        val expiresAtSeconds = tokens.expiresAt ?: payload.exp

        tokenStore.storeTokens(
            accessToken = tokens.accessToken,
            refreshToken = tokens.refreshToken,
            expiresAt = expiresAtSeconds,
        )

        prefs.storeBytes(tokens.accessToken.toByteArray(), "crossx_auth_token")
        prefs.storeBytes(tokens.refreshToken.toByteArray(), "crossx_refresh_token")
        // Any earlier verified-session flag is dropped because a new token was just written.
        try { prefs.removeValue("crossx_auth_session_verified") } catch (_: Throwable) {}

        // Each optional value below is stored when present and its key removed when absent, so
        // nothing from a previous login lingers. Removal errors are ignored.
        if (provider != null) {
            prefs.storeBytes(provider.toByteArray(), "crossx_user_login_type")
        } else {
            try { prefs.removeValue("crossx_user_login_type") } catch (_: Throwable) {}
        }

        val callbackEmail = callback.email ?: JwtUtils.getEmail(exchangeToken)
        if (callbackEmail != null) {
            prefs.storeBytes(callbackEmail.toByteArray(), "crossx_user_email")
        } else {
            try { prefs.removeValue("crossx_user_email") } catch (_: Throwable) {}
        }

        val oauthAccessToken = callback.accessToken?.trim()?.ifEmpty { null }
        if (oauthAccessToken != null) {
            prefs.storeBytes(oauthAccessToken.toByteArray(), "crossx_oauth_access_token")
        } else {
            try { prefs.removeValue("crossx_oauth_access_token") } catch (_: Throwable) {}
        }

        val oauthIdToken = callback.idToken?.trim()?.ifEmpty { null }
        if (oauthIdToken != null) {
            prefs.storeBytes(oauthIdToken.toByteArray(), "crossx_oauth_id_token")
        } else {
            try { prefs.removeValue("crossx_oauth_id_token") } catch (_: Throwable) {}
        }

        if (callbackSub != null) {
            prefs.storeBytes(callbackSub.toByteArray(), "crossx_oauth_sub")
        } else {
            try { prefs.removeValue("crossx_oauth_sub") } catch (_: Throwable) {}
        }

        // This overwrites the id that the next call's account check compares against. A null
        // derivedSub clears it, and the next call then falls back to the stored token's sub.
        if (derivedSub != null) {
            prefs.storeBytes(derivedSub.toByteArray(), "crossx_user_id")
        } else {
            try { prefs.removeValue("crossx_user_id") } catch (_: Throwable) {}
        }

        // The JWT email claim is preferred over the callback or exchange-token email for the
        // returned user.
        val emailFromJwt = payload.email ?: callbackEmail

        return AuthResult(
            success = true,
            walletAddress = null,
            user = UserInfo(
                id = payload.sub,
                email = emailFromJwt,
                provider = provider,
                accessToken = oauthAccessToken,
                idToken = oauthIdToken,
                sub = payload.sub,
            ),
        )
    }

    /**
     * POSTs {"auth_code": <token>, "login_type": "firebase"} to the current environment's API base
     * URL. SocialTokenParser reads access, refresh and expiry from the response text.
     */
    private suspend fun exchangeFirebaseToken(authCode: String): BackendTokens {
        val environment = SDKEnvironment.current()
        val baseUrl = environment.apiBaseUrl
        val url = "$baseUrl/cross-auth/social/login"
        val requestJson = buildJsonObject {
            put("auth_code", authCode)
            put("login_type", "firebase")
        }
        val body = Json.encodeToString(JsonObject.serializer(), requestJson)

        val response = network.request(
            method = HttpMethod.POST,
            url = url,
            headers = mapOf("Content-Type" to "application/json"),
            body = body.toByteArray(),
        )
        val parsed = SocialTokenParser.parseLoginTokens(response.decodeToString())
        return BackendTokens(parsed.accessToken, parsed.refreshToken, parsed.expiresAt)
    }

    /**
     * All shares the Google path, so only Apple gets its own route.
     */
    private fun providerToPath(provider: SDKSignInProvider): String = when (provider) {
        SDKSignInProvider.Apple -> "/apple"
        SDKSignInProvider.Google, SDKSignInProvider.All -> "/google"
    }

    /**
     * For Apple, callback scheme "myapp" and state "abc", the result is the OAuth base URL plus
     * "/apple?redirectScheme=myapp&state=abc". The state is base64url, so URL encoding leaves it
     * unchanged.
     */
    private fun buildAuthUrl(provider: SDKSignInProvider, state: String): String {
        val env = SDKEnvironment.current()
        val baseUrl = env.oauthServiceUrl.trimEnd(*charArrayOf())
        val path = providerToPath(provider)
        val encodedScheme = URLEncoder.encode(config.callbackScheme, Charsets.UTF_8.name())
        val encodedState = URLEncoder.encode(state, Charsets.UTF_8.name())
        return "$baseUrl$path?redirectScheme=$encodedScheme&state=$encodedState"
    }

    /**
     * Both values are trimmed, and a blank one is reported as missing. MessageDigest.isEqual
     * compares the UTF-8 bytes in time that does not depend on where they first differ.
     */
    private fun verifyState(state: String?) {
        val prefs = storage
        val stored = prefs.loadBytes("crossx_oauth_state")?.decodeToString()
            ?.trim()
            ?.ifEmpty { null }
            ?: throw CROSSxError.AuthFailed("missing oauth state")
        val incoming = state?.trim()
            ?.ifEmpty { null }
            ?: throw CROSSxError.AuthFailed("missing oauth state")

        val storedBytes = stored.toByteArray()
        val incomingBytes = incoming.toByteArray()
        val isEqual = MessageDigest.isEqual(storedBytes, incomingBytes)
        if (!isEqual) {
            throw CROSSxError.AuthFailed("invalid oauth state")
        }
    }

}
