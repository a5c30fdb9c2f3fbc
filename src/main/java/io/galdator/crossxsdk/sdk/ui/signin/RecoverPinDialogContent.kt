/*
 * Hosts the four-digit recovery PIN sheet. Each keystroke goes through submitPin, which trims and
 * stores the PIN; once four digits are entered, it launches RecoverPinVerifyCoroutine in the
 * composition's scope. The remembered pin, result and verifying states are shared with that
 * coroutine, which either clears the PIN or completes. Cancel completes with null.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** PIN entry content for recovery; completes with the entered PIN, or null on cancel or failure. */
internal class RecoverPinDialogContent(
    private val verifier: suspend (String) -> RecoverPinValidationResult?
) {
    @Composable
    fun showRecoverPin(onComplete: (String?) -> Unit) {
        val pin = remember { mutableStateOf("") }
        val result = remember { mutableStateOf<RecoverPinValidationResult?>(null) }
        val verifying = remember { mutableStateOf(false) }
        val scope = rememberCoroutineScope()
        RecoverWalletPinSheet(
            pin = pin.value,
            validationResult = result.value,
            onPinChange = remember(scope, verifier, onComplete) {
                { newPin: String -> submitPin(scope, verifying, pin, result, verifier, onComplete, newPin) }
            },
            onCloseClick = remember(onComplete) { { dismissDialog(onComplete) } }
        )
    }

    companion object {
        private fun submitPin(
            scope: CoroutineScope,
            verifying: MutableState<Boolean>,
            pin: MutableState<String>,
            result: MutableState<RecoverPinValidationResult?>,
            verifier: suspend (String) -> RecoverPinValidationResult?,
            onComplete: (String?) -> Unit,
            newPin: String
        ) {
            // Input is ignored while a verification is running or after a locked result, so a
            // second coroutine cannot start for the same entry.
            if (result.value?.isLocked == true || verifying.value) return
            // Extra digits are dropped, so typing "12345" stores "1234".
            val normalizedPin = newPin.take(4)
            pin.value = normalizedPin
            // Clearing the previous result hides a stale message as soon as the user types again.
            result.value = null
            if (normalizedPin.length == 4) {
                scope.launch {
                    RecoverPinVerifyCoroutine(verifying, verifier, normalizedPin, onComplete, pin, result).invoke()
                }
            }
        }

        private fun dismissDialog(onComplete: (String?) -> Unit) = onComplete(null)
    }
}
