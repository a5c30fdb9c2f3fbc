/*
 * Bridges a BiometricPrompt outcome back to a suspended caller. On any outcome it removes the
 * request stored under requestCode from BiometricRequests.pendingRequests and resumes that
 * request's continuation, with a value on success or an error otherwise. It then always finishes
 * the host activity.
 */
package io.galdator.crossxsdk.adapters.security

import androidx.biometric.BiometricPrompt
import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.utils.ResourceMessages
import kotlin.coroutines.resumeWithException

/**
 * Resolves the pending biometric request on success or failure, then finishes the proxy Activity.
 *
 * @property requestCode Identifier matching the pending request in [BiometricRequests.pendingRequests].
 * @property activity The [BiometricPromptHostActivity] instance to finish upon completion.
 */
internal class HostAuthenticationCallback(
    private val requestCode: Int,
    private val activity: BiometricPromptHostActivity,
) : BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        // Removing the entry instead of reading it means a later callback for the same requestCode
        // finds nothing, so the continuation is not resumed a second time.
        val req = BiometricRequests.pendingRequests.remove(requestCode)
        // isActive is false when the caller has already been cancelled, and then no resume is
        // attempted.
        if (req?.continuation?.isActive == true) {
            // An exception thrown by onSuccess reaches the caller as a failed resume, rather than
            // escaping into the prompt callback.
            runCatching { req.onSuccess(result) }
                .onSuccess { data -> req.continuation.resumeWith(Result.success(data)) }
                .onFailure { error -> req.continuation.resumeWithException(error) }
        }
        // Runs even when no pending request matched, so the host activity closes on success as
        // well as on failure.
        activity.finish()
    }

    override fun onAuthenticationError(
        errorCode: Int,
        errString: CharSequence,
    ) {
        val err: Throwable =
            when (errorCode) {
                // User, system and negative-button cancellations all become UserRejected, so
                // callers can tell a declined prompt from a failed one.
                BiometricPrompt.ERROR_USER_CANCELED,
                BiometricPrompt.ERROR_CANCELED,
                BiometricPrompt.ERROR_NEGATIVE_BUTTON,
                -> CROSSxError.UserRejected
                // Distinguish device-level biometric unavailability from app-level failures.
                BiometricPrompt.ERROR_HW_UNAVAILABLE,
                BiometricPrompt.ERROR_NO_BIOMETRICS,
                BiometricPrompt.ERROR_HW_NOT_PRESENT,
                -> CROSSxError.AuthFailed(
                    ResourceMessages.formatMessage(R.string.crossx_biometric_unavailable),
                )
                else -> CROSSxError.AuthFailed(errString.toString())
            }
        // Same remove-then-check order as on success, so only the first outcome for a request
        // resumes it.
        val req = BiometricRequests.pendingRequests.remove(requestCode)
        if (req?.continuation?.isActive == true) {
            req.continuation.resumeWithException(err)
        }
        activity.finish()
    }
}
