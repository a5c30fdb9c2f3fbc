/*
 * Works like FetchStringAction: the result of getTrimmedPassword is discarded, and only a thrown
 * error reaches toSignInState.
 */
package io.galdator.crossxsdk.sdk.internal

import io.galdator.crossxsdk.sdk.WalletUseCases
import io.galdator.crossxsdk.sdk.ui.signin.RecoverPinValidationResult

internal class FetchStringResultAction(
    private val owner: WalletFacadeDelegate,
    private val session: WalletUseCases,
) {
    suspend operator fun invoke(credential: String): RecoverPinValidationResult? {
        val err = runCatching {
            session.verifyPassword.getTrimmedPassword(credential)
        }.exceptionOrNull() ?: return null
        // Success has already returned null above, so this line runs only for a caught error.
        return WalletFacadeDelegate.toSignInState(owner, err)
    }
}
