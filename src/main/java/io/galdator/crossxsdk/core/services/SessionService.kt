/*
 * Guarantees a usable access token before callers act on the user's behalf. Every public accessor
 * goes through getValidTokens, which first re-stores the current token pair with an expiry read
 * from the JWT. It then verifies the stored access token and, if that fails, asks the token
 * manager for a fresh one. Token-manager failures about expiry or absent tokens surface as
 * SessionExpired, while a missing token pair surfaces as NotAuthenticated.
 */
package io.galdator.crossxsdk.core.services

import io.galdator.crossxsdk.core.ports.ClockPort
import io.galdator.crossxsdk.core.ports.CryptoProvider
import io.galdator.crossxsdk.core.ports.StoragePort
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.JWTPayload
import io.galdator.crossxsdk.core.types.JWTVerifyResult

/**
 * Asserts an authenticated session and returns the current access token /
 * subject.
 *
 * The service either returns a verified token or throws a typed
 * [CROSSxError.SessionExpired] / [CROSSxError.NotAuthenticated].
 */
class SessionService(
    private val storage: StoragePort,
    private val tokenStore: TokenManager,
    private val crypto: CryptoProvider,
    private val time: ClockPort,
) {
    suspend fun getAccessToken(): String = getValidTokens().first

    suspend fun getVerifiedPayload(): JWTPayload = getValidTokens().second.payload

    suspend fun getSubject(): String? = getVerifiedPayload().sub

    /**
     * Returns the token with its verification result; if the token from ensureFresh also fails
     * verification, the call ends in SessionExpired with no further retry.
     */
    suspend fun getValidTokens(): Pair<String, JWTVerifyResult> {
        refreshIfExpired()

        val access = try {
            tokenStore.getAccessToken()
        } catch (throwable: Throwable) {
            throw throwable.translateTokenError()
        }
        // A token with a bad signature or a past exp falls through to the refresh path instead of
        // returning.
        verifyAccessToken(access)?.let { return access to it }

        val refreshed = try {
            tokenStore.ensureFresh()
        } catch (throwable: Throwable) {
            throw throwable.translateTokenError()
        }

        verifyAccessToken(refreshed)?.let { return refreshed to it }
        throw CROSSxError.SessionExpired
    }

    private suspend fun refreshIfExpired() {
        val stored = tokenStore.getTokens()
        // Tokens missing from the token manager are recovered from storage under these keys; if
        // either one is absent, there is no session.
        val access = stored.first ?: loadToken("crossx_auth_token") ?: throw CROSSxError.NotAuthenticated
        val refresh = stored.second ?: loadToken("crossx_refresh_token") ?: throw CROSSxError.NotAuthenticated

        // A token that cannot be decoded is still stored, with a null expiry.
        val expiresAtSeconds = runCatching { crypto.decodeJwt(access).exp }.getOrNull()
        tokenStore.storeTokens(
            accessToken = access,
            refreshToken = refresh,
            expiresAt = expiresAtSeconds,
        )
    }

    private suspend fun verifyAccessToken(token: String): JWTVerifyResult? {
        val result = crypto.verifyJwt(token)
        if (!result.valid) {
            return null
        }
        // Expiry is compared in epoch seconds.
        val nowSec = System.currentTimeMillis() / 1_000L
        // isExpired is given seconds, so 1_700_000_123_456 ms becomes 1_700_000_123.
        if (result.payload.isExpired(nowSec)) {
            return null
        }
        return result
    }

    private fun loadToken(key: String): String? {
        // A null result means the key is unset.
        val bytes = storage.loadBytes(key) ?: return null
        // Blank or whitespace-only contents count as no token.
        return bytes.decodeToString().trim().ifEmpty { null }
    }

    /**
     * Any other error is rethrown unchanged.
     */
    private fun Throwable.translateTokenError(): Throwable = when (this) {
        is CROSSxError.TokenExpired -> CROSSxError.SessionExpired
        is NoTokensAvailable -> CROSSxError.SessionExpired
        else -> this
    }
}
