/*
 * Performs one verification round for both the PIN and password sheets, writing back into the
 * state holders those sheets remember.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException

/**
 * Runs [verifier] on the entered PIN: a null result completes with the PIN, a non-null result
 * is shown and the PIN cleared, a failure completes with null.
 */
internal class RecoverPinVerifyCoroutine(
    private val verifying: MutableState<Boolean>,
    private val verifier: suspend (String) -> RecoverPinValidationResult?,
    private val normalizedPin: String,
    private val onComplete: (String?) -> Unit,
    private val pin: MutableState<String>,
    private val result: MutableState<RecoverPinValidationResult?>
) {
    suspend operator fun invoke() {
        // This flag makes the submit functions ignore keystrokes until the round ends.
        verifying.value = true

        runCatching { verifier(normalizedPin) }
            .onSuccess { recovered ->
                if (recovered == null) onComplete(normalizedPin) else {
                    pin.value = ""
                    result.value = recovered
                }
            }
            .onFailure {
                if (it is CancellationException) throw it
                onComplete(null)
            }

        // Reached on success and failure alike, because runCatching catches every throwable from
        // verifier; only a cancellation, rethrown above, skips it.
        verifying.value = false
    }
}
