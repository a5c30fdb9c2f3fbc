/*
 * Turns a password check into a nullable sign-in result. Null means the check passed, and any
 * thrown error becomes a state the sign-in screen can show.
 */
package io.galdator.crossxsdk.sdk.internal

import io.galdator.crossxsdk.sdk.WalletUseCases
import io.galdator.crossxsdk.sdk.ui.signin.RecoverPinValidationResult

/**
 * Checks [token] against the password use case of [session]: success yields null,
 * a failure is mapped to the matching sign-in state.
 */
suspend fun SdkService.tokenLookupLambda(session: WalletUseCases, token: String): RecoverPinValidationResult? {
    // runCatching catches every throwable from the check. The trimmed password it returns is
    // discarded, so only whether the call threw matters.
    return runCatching { session.verifyPassword.getTrimmedPassword(token) }
        .fold(
            onSuccess = { null },
            onFailure = { toSignInState(it) },
        )
}
