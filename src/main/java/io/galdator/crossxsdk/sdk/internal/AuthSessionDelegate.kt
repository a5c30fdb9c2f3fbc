/*
 * Fronts the sign-in and sign-out use cases and answers login state from local storage alone.
 * Being logged in needs two things: a stored verification flag, written by markSessionVerified,
 * and a stored access token that decodes as an unexpired JWT.
 */
package io.galdator.crossxsdk.sdk.internal

import io.galdator.crossxsdk.core.ports.CryptoPort
import io.galdator.crossxsdk.core.ports.StoragePort
import io.galdator.crossxsdk.core.ports.TimePort
import io.galdator.crossxsdk.core.types.AuthResult
import io.galdator.crossxsdk.core.types.SDKSignInProvider
import io.galdator.crossxsdk.core.usecases.SignInUseCase
import io.galdator.crossxsdk.core.usecases.SignOutUseCase

internal class AuthSessionDelegate(
    private val signInUseCase: SignInUseCase,
    private val signOutUseCase: SignOutUseCase,
    private val storage: StoragePort,
    private val crypto: CryptoPort,
    private val time: TimePort,
) {
    suspend fun initialize(): AuthResult = signInUseCase.restoreSession()

    suspend fun signIn(provider: SDKSignInProvider = SDKSignInProvider.All): AuthResult =
        signInUseCase.execute(provider)

    suspend fun signOut() {
        signOutUseCase.execute()
    }

    /**
     * Returns false when the token is missing or blank, or when decoding it throws, so an
     * unreadable token counts as absent rather than failing the caller.
     */
    fun hasValidLocalToken(): Boolean {
        val token =
            storage.loadBytes("crossx_auth_token")
                ?.decodeToString()
                ?.trim()
                .orEmpty()
        if (token.isBlank()) return false
        val payload = runCatching { crypto.decodeJwt(token) }.getOrNull() ?: return false
        val now = time.nowEpochSeconds()
        return !payload.isExpired(now)
    }

    fun isLoggedIn(): Boolean {
        // A missing entry counts as unverified, as does any stored value other than "true" after
        // trimming, in any letter case.
        val sessionVerified =
            storage.loadBytes("crossx_auth_session_verified")
                ?.decodeToString()
                ?.trim()
                ?.equals("true", ignoreCase = true) ?: false
        return sessionVerified && hasValidLocalToken()
    }

    suspend fun markSessionVerified(verified: Boolean) {
        // Clearing deletes the entry instead of storing "false", because isLoggedIn already treats
        // an absent flag as not verified.
        if (verified) {
            storage.storeBytes("true".encodeToByteArray(), "crossx_auth_session_verified")
        } else {
            // A failed delete is ignored.
            runCatching { storage.removeValue("crossx_auth_session_verified") }
        }
    }
}
