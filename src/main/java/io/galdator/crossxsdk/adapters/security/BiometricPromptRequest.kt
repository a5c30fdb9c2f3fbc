/*
 * Holds one parked prompt request: its CryptoObject, the continuation to resume and the success
 * callback, with prompt starting null.
 */
package io.galdator.crossxsdk.adapters.security

import androidx.biometric.BiometricPrompt
import kotlinx.coroutines.CancellableContinuation

internal class BiometricPromptRequest(
    val cryptoObject: BiometricPrompt.CryptoObject,
    val continuation: CancellableContinuation<Any?>,
    val onSuccess: (BiometricPrompt.AuthenticationResult) -> Any?
) {
    var prompt: BiometricPrompt? = null
}
