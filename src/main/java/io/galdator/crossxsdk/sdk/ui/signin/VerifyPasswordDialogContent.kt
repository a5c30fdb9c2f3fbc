/*
 * Hosts the six-digit password sheet with the same flow as the recovery PIN sheet. submitPassword
 * trims and stores each entry and, at full length, launches RecoverPinVerifyCoroutine in the
 * composition's scope. The remembered pin, verifying and result states are shared with that
 * coroutine, and cancel completes with null.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Password verification content; completes with the entered code, or null on cancel or failure. */
internal class VerifyPasswordDialogContent(
    private val verifier: suspend (String) -> RecoverPinValidationResult?
) {
    @Composable
    fun showVerifyPassword(onComplete: (String?) -> Unit) {
        val pin = remember { mutableStateOf("") }
        val verifying = remember { mutableStateOf(false) }
        val result = remember { mutableStateOf<RecoverPinValidationResult?>(null) }
        val scope = rememberCoroutineScope()
        // The handlers are remembered and keyed on the values they capture, so a changed verifier
        // or onComplete replaces the handler instead of leaving a stale one.
        VerifyWalletPinSheet(
            pin = pin.value,
            validationResult = result.value,
            onPinChange = remember(scope, verifier, onComplete) {
                { newPin: String -> submitPassword(scope, verifying, pin, result, verifier, onComplete, newPin) }
            },
            onCloseClick = remember(onComplete) { { dismissDialog(onComplete) } }
        )
    }

    companion object {
        /**
         * Both the trimming and the trigger for verification use this length.
         */
        private const val PIN_LENGTH = 6

        private fun submitPassword(
            scope: CoroutineScope,
            verifying: MutableState<Boolean>,
            pin: MutableState<String>,
            result: MutableState<RecoverPinValidationResult?>,
            verifier: suspend (String) -> RecoverPinValidationResult?,
            onComplete: (String?) -> Unit,
            newPin: String
        ) {
            if (result.value?.isLocked == true || verifying.value) return
            // For example, pasting "12345678" keeps "123456", which reaches full length and starts
            // verification at once.
            val normalized = newPin.take(PIN_LENGTH)
            pin.value = normalized
            // Any earlier non-locked result is cleared on each accepted keystroke.
            result.value = null
            if (normalized.length == PIN_LENGTH) {
                scope.launch {
                    RecoverPinVerifyCoroutine(
                        verifying = verifying,
                        verifier = verifier,
                        normalizedPin = normalized,
                        onComplete = onComplete,
                        pin = pin,
                        result = result
                    ).invoke()
                }
            }
        }

        /**
         * Cancel reports null, the same outcome as a verifier failure.
         */
        private fun dismissDialog(onComplete: (String?) -> Unit) = onComplete(null)
    }
}
