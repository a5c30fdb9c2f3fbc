/*
 * Verifies a password and returns null on success; otherwise it returns a sign-in state built from
 * the error.
 */
package io.galdator.crossxsdk.sdk.internal

import io.galdator.crossxsdk.sdk.WalletUseCases
import io.galdator.crossxsdk.sdk.ui.signin.RecoverPinValidationResult

internal class VerifyPasswordAction(
    private val owner: WalletFacadeDelegate,
    private val session: WalletUseCases,
) {
    suspend operator fun invoke(credential: String): RecoverPinValidationResult? {
        val err = runCatching {
            session.verifyPassword.verifyPassword(credential)
        }.exceptionOrNull() ?: return null
        // The caught error and this owner go to toSignInState, which decides the returned result.
        return WalletFacadeDelegate.toSignInState(owner, err)
    }
}
