/*
 * Signs a user in with an OAuth ID token. It first writes the ID token, the provider and the
 * provider uid to encrypted storage. It then posts the ID token to the backend social-login
 * endpoint and checks the returned access token's signature and expiry. Finally it stores the
 * access and refresh tokens in both TokenManager and SecureStorage.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.core.ports.ClockPort
import io.galdator.crossxsdk.core.ports.CryptoProvider
import io.galdator.crossxsdk.core.ports.HttpMethod
import io.galdator.crossxsdk.core.ports.HttpTransport
import io.galdator.crossxsdk.core.ports.Logger
import io.galdator.crossxsdk.core.ports.SecureStorage
import io.galdator.crossxsdk.core.services.TokenManager
import io.galdator.crossxsdk.core.types.AuthResult
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.JWTPayload
import io.galdator.crossxsdk.core.types.SDKEnvironment
import io.galdator.crossxsdk.core.types.UserInfo
import io.galdator.crossxsdk.core.utils.JwtUtils
import io.galdator.crossxsdk.core.utils.SocialTokenParser
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class JwtSignInUseCase(
    private val crypto: CryptoProvider,
    private val storage: SecureStorage,
    private val network: HttpTransport,
    private val tokenStore: TokenManager,
    private val time: ClockPort,
    private val logger: Logger
) {

    /**
     * Only a successful sign-in returns; a failure in the backend call, verification or storage
     * surfaces as an exception. The stored expiry is the backend's expiresAt, or the token's exp
     * claim when that is null.
     */
    suspend fun signInWithIdToken(
        idToken: String,
        oauthSub: String?,
        oauthProvider: String?
    ): AuthResult {
        logger.log("JwtSignInUseCase", "IdToken sign-in started")

        // 1. Store OAuth Session Info
        storeOAuthSession(idToken, oauthSub, oauthProvider)

        // 2. Call Backend /social/login with Firebase ID Token
        val backendTokens = requestSocialLogin(idToken)
        logger.log("JwtSignInUseCase", "Backend token issued")

        // 3. Verify Backend Token
        val verified = crypto.verifyJwt(backendTokens.accessToken)
        val now = time.nowEpochSeconds()

        // Expiry is tested before the signature result, so an expired token is rejected even when
        // verified.valid is true.
        val isValid = when {
            verified.payload.isExpiredWithClockSkew(now, JWTPayload.DEFAULT_CLOCK_SKEW_TOLERANCE_SECONDS) -> false // 60s clock skew allowance
            verified.valid -> true
            else -> false
        }

        if (!isValid) {
            logger.log("JwtSignInUseCase", "Backend token verification failed")
            // Step 1 has already run, so the OAuth keys it wrote stay in storage when this
            // exception is thrown.
            throw CROSSxError.AuthFailed("Backend token verification failed")
        }
        logger.log("JwtSignInUseCase", "Backend token verified")

        // 4. Store the token bundle
        tokenStore.storeTokens(
            backendTokens.accessToken,
            backendTokens.refreshToken,
            backendTokens.expiresAt ?: verified.payload.exp
        )

        // Also store in SecureStorage
        storage.storeBytes(backendTokens.accessToken.encodeToByteArray(), "crossx_auth_token")
        storage.storeBytes(backendTokens.refreshToken.encodeToByteArray(), "crossx_refresh_token")
        
        // Clear the session verified flag
        storage.removeValue("crossx_auth_session_verified")
        
        // Store email
        val email = verified.payload.email ?: JwtUtils.getEmail(idToken)
        // The email comes from the backend token's claim, or else from the ID token. When neither
        // has one, the key is removed so an email from an earlier sign-in does not remain.
        if (email != null) {
            storage.storeBytes(email.encodeToByteArray(), "crossx_user_email")
        } else {
            storage.removeValue("crossx_user_email")
        }

        logger.log("JwtSignInUseCase", "IdToken sign-in succeeded — sub: ${verified.payload.sub}")
        // The caller's provider wins; otherwise it is read from the ID token, as storeOAuthSession
        // does.
        val resolvedProvider = oauthProvider ?: JwtUtils.getSignInProvider(idToken)
        // The returned email is the backend claim only, so it can be null even when the ID-token
        // fallback stored an email.
        return AuthResult(
            success = true,
            user = UserInfo(
                id = verified.payload.sub,
                email = verified.payload.email,
                provider = resolvedProvider,
                idToken = idToken,
                sub = verified.payload.sub
            )
        )
    }

    /**
     * signInWithIdToken passes the ID token here; it is sent as auth_code with login_type
     * firebase.
     */
    private suspend fun requestSocialLogin(authCode: String): BackendTokens {
        val endpoint = "${SDKEnvironment.current().apiBaseUrl}/cross-auth/social/login"
        
        val body = buildJsonObject {
            put("auth_code", authCode)
            put("login_type", "firebase")
        }
        val jsonBody = kotlinx.serialization.json.Json.Default.encodeToString(kotlinx.serialization.json.JsonObject.Companion.serializer(), body)

        logger.log("JwtSignInUseCase", "Calling /social/login")

        val responseBytes = network.request(
            url = endpoint,
            method = HttpMethod.POST,
            headers = mapOf("Content-Type" to "application/json"),
            body = jsonBody.encodeToByteArray()
        )

        // The response is decoded as UTF-8 and parsed, then passed to BackendTokens by name.
        val tokens = SocialTokenParser.parseLoginTokens(responseBytes.decodeToString())
        return BackendTokens(accessToken = tokens.accessToken, refreshToken = tokens.refreshToken, expiresAt = tokens.expiresAt)
    }

    /**
     * Each value is either written or its key removed, so nothing from a previous sign-in survives
     * one that lacks it.
     */
    private fun storeOAuthSession(
        idToken: String,
        oauthSub: String?,
        oauthProvider: String?
    ) {
        storage.storeBytes(idToken.encodeToByteArray(), "crossx_oauth_id_token")
        var provider = oauthProvider
        if (provider == null) {
            provider = JwtUtils.getSignInProvider(idToken)
        }
        if (provider != null) {
            storage.storeBytes(provider.encodeToByteArray(), "crossx_user_login_type")
            logger.log("JwtSignInUseCase", "Provider saved: $provider")
        } else {
            storage.removeValue("crossx_user_login_type")
        }
        
        var sub = oauthSub
        if (sub == null) {
            // The uid lookup uses the resolved provider, which may still be null here.
            sub = JwtUtils.getProviderUid(idToken, provider)
        }
        if (sub != null) {
            storage.storeBytes(sub.encodeToByteArray(), "crossx_oauth_sub")
            storage.storeBytes(sub.encodeToByteArray(), "crossx_user_id")
            logger.log("JwtSignInUseCase", "Provider sub saved")
        } else {
           storage.removeValue("crossx_oauth_sub")
           storage.removeValue("crossx_user_id")
        }
    }
}
