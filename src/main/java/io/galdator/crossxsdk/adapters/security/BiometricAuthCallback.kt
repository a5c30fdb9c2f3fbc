/*
 * Bridges BiometricPrompt callbacks to a suspended coroutine: errors resume it with a CROSSxError,
 * and success resumes it with whatever resultMapper builds from the AuthenticationResult.
 */
package io.galdator.crossxsdk.adapters.security

import androidx.biometric.BiometricPrompt
import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.utils.ResourceMessages
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class BiometricAuthCallback(
    private val continuation: CancellableContinuation<Any?>,
    private val resultMapper: (BiometricPrompt.AuthenticationResult) -> Any?,
) : BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        // The isActive guard keeps a cancelled or already resumed continuation from being resumed
        // twice.
        if (!continuation.isActive) return
        // Cancel, user cancel and the negative button count as rejection; missing enrolment or
        // unavailable hardware gets a localized message; other codes pass the system errString on.
        when (errorCode) {
            BiometricPrompt.ERROR_CANCELED,
            BiometricPrompt.ERROR_USER_CANCELED,
            BiometricPrompt.ERROR_NEGATIVE_BUTTON,
            -> continuation.resumeWithException(CROSSxError.UserRejected)
            BiometricPrompt.ERROR_NO_BIOMETRICS,
            BiometricPrompt.ERROR_HW_NOT_PRESENT,
            BiometricPrompt.ERROR_HW_UNAVAILABLE,
            -> continuation.resumeWithException(
                CROSSxError.AuthFailed(ResourceMessages.formatMessage(R.string.crossx_biometric_unavailable)),
            )
            else -> continuation.resumeWithException(CROSSxError.AuthFailed(errString.toString()))
        }
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        if (!continuation.isActive) return
        // A throw from resultMapper resumes the continuation with that exception instead of
        // escaping into the prompt callback.
        runCatching { resultMapper(result) }
            .onSuccess { continuation.resume(it) }
            .onFailure { continuation.resumeWithException(it) }
    }
}
