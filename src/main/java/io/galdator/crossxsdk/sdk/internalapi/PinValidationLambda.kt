/*
 * Checks a PIN by running the wallet's password verification and, when that check throws, turns
 * the error into a recovery validation result through the SDK context.
 */
package io.galdator.crossxsdk.sdk.internalapi

import io.galdator.crossxsdk.sdk.WalletUseCases
import io.galdator.crossxsdk.sdk.ui.signin.RecoverPinValidationResult

private class PinValidationLambda(
    private val context: CrossxSdkContext,
    private val useCases: WalletUseCases,
) {

    // Null on success, otherwise the failure mapped to a validation result.
    suspend operator fun invoke(pin: String): RecoverPinValidationResult? {
        // The trimmed password returned on success is discarded, because only whether the call
        // throws matters; runCatching catches every Throwable.
        return runCatching { useCases.verifyPassword.getTrimmedPassword(pin) }
            .fold(onSuccess = { null }, onFailure = { error -> context.walletPinValidationResult(error) })
    }
}
