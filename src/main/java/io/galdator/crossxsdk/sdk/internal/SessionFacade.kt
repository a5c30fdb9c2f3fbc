/*
 * Holds the session's use cases: OAuth sign-in, sign-in again, restore and sign-out run through
 * it, and it reports whether the encrypted preference store holds a decodable, unexpired auth token.
 * isSignedIn loads the bytes under a fixed key and decodes them as UTF-8 text, then parses the
 * result as a JWT with the crypto provider. It finally checks the token's expiry against the
 * clock, passing a 60-second skew.
 */
package io.galdator.crossxsdk.sdk.internal

import io.galdator.crossxsdk.core.ports.ClockPort
import io.galdator.crossxsdk.core.ports.CryptoProvider
import io.galdator.crossxsdk.core.ports.ValueStorage
import io.galdator.crossxsdk.core.usecases.AuthUseCase
import io.galdator.crossxsdk.core.types.AuthResult
import io.galdator.crossxsdk.core.types.SDKSignInProvider
import io.galdator.crossxsdk.core.usecases.OAuthSignInUseCase
import io.galdator.crossxsdk.core.usecases.SignOutUseCase

/**
 * Holds the auth use cases and reports whether a stored, unexpired auth token exists.
 */
internal class SessionFacade(
    private val signInAgainUseCase: AuthUseCase,
    private val signInUseCase: OAuthSignInUseCase,
    private val signOutUseCase: SignOutUseCase,
    val storage: ValueStorage,
    private val crypto: CryptoProvider,
    private val time: ClockPort,
) {
    fun isSignedIn(): Boolean {
        // A missing entry becomes an empty string, and surrounding whitespace is trimmed.
        val token = storage.loadBytes("crossx_auth_token")?.decodeToString()?.trim().orEmpty()
        if (token.isBlank()) return false
        // Any exception from decodeJwt is swallowed by runCatching and reported as signed out.
        val payload = runCatching { crypto.decodeJwt(token) }.getOrNull() ?: return false
        // The integer division truncates, so 12,999 ms becomes 12 s.
        return !payload.isExpiredWithClockSkew(
            nowEpochSeconds = time.nowEpochMillis() / 1000,
            allowedSkewSeconds = 60
        )
    }

    /** Restores the stored session; null when there is none. */
    suspend fun restoreSession(): AuthResult? = signInUseCase.restoreSession()

    suspend fun signInViaOAuth(requestedProvider: SDKSignInProvider): AuthResult =
        signInUseCase.completeSignIn(requestedProvider)

    suspend fun signInAgain(): AuthResult = signInAgainUseCase.completeOAuthLogin()

    suspend fun signOut() = signOutUseCase.clearStoredCredentials()
}
