/*
 * Gives callers holding a cached token the same null-or-state result as a fresh password check, so
 * both paths share one outcome shape.
 */
package io.galdator.crossxsdk.sdk.internal

import io.galdator.crossxsdk.sdk.WalletUseCases
import io.galdator.crossxsdk.sdk.ui.signin.RecoverPinValidationResult

/**
 * Checks a cached [token] against the password use case of [session]: success yields
 * null, a failure is mapped to the matching sign-in state.
 */
suspend fun SdkService.cachedLookupLambda(session: WalletUseCases, token: String): RecoverPinValidationResult? {
    // Any throwable becomes a sign-in state through toSignInState. The returned trimmed password
    // itself is never used.
    return runCatching { session.verifyPassword.getTrimmedPassword(token) }
        .fold(
            onSuccess = { null },
            onFailure = { toSignInState(it) },
        )
}
