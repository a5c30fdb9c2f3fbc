/*
 * Runs getTrimmedPassword on the credential only to detect failure; its return value is dropped,
 * so success yields null.
 */
package io.galdator.crossxsdk.sdk.internal

import io.galdator.crossxsdk.sdk.WalletUseCases
import io.galdator.crossxsdk.sdk.ui.signin.RecoverPinValidationResult

internal class FetchStringAction(
    private val owner: WalletFacadeDelegate,
    private val session: WalletUseCases,
) {
    suspend operator fun invoke(credential: String): RecoverPinValidationResult? {
        val err = runCatching {
            session.verifyPassword.getTrimmedPassword(credential)
        }.exceptionOrNull() ?: return null
        // A failure uses the same toSignInState conversion as password verification.
        return WalletFacadeDelegate.toSignInState(owner, err)
    }
}
