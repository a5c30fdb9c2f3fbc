/*
 * Drives PIN creation with five remembered states: a flag choosing the notice or the PIN sheet,
 * the typed PIN, its confirmation, a confirm-phase flag and the current validation error. Going on
 * from the notice flips the flag through markCreated, while skipping the notice or cancelling the
 * sheet both call complete with null. Each keystroke on the sheet goes to onPinEntered, which caps
 * input at six characters and checks the first entry with validatePin. It then compares the second
 * entry against the first and calls complete with the PIN only when they match.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import io.galdator.crossxsdk.core.utils.PinValidationError

/**
 * Shows a setup notice first and, once the user goes on, a PIN sheet
 * that asks for a six-digit PIN and then for its confirmation.
 * `complete` receives the PIN, or `null` when the user backs out.
 */
internal class CreatePasswordDialog(
    private val activity: Activity,
) {

    @Composable
    fun showCreatePassword(complete: (String?) -> Unit) {
        val showCreateSheet = remember { mutableStateOf(value = false) }
        val pin = remember { mutableStateOf(value = "") }
        val confirmation = remember { mutableStateOf(value = "") }
        val isConfirming = remember { mutableStateOf(value = false) }
        val error = remember { mutableStateOf<PinValidationError?>(null) }

        if (showCreateSheet.value) {
            // The slots show whichever entry is being typed, so they switch to the empty
            // confirmation once the first PIN passes.
            val current = if (isConfirming.value) confirmation.value else pin.value
            val confirming = isConfirming.value
            // Resolved from its string resource on each pass; null when there is no error, so the
            // sheet shows no message.
            val message = error.value?.let { activity.getString(it.messageRes) }
            // Keyed only on complete, because the state holders are the same remembered objects on
            // every pass.
            val handleValueChanged = remember(complete) { { newValue: String -> onPinEntered(newValue, error, isConfirming, confirmation, pin, complete) } }
            val handleCancel = remember(complete) { { onPasswordCancelled(complete) } }
            CreatePasswordSheet(
                pin = current,
                isConfirm = confirming,
                error = message,
                onPinChange = handleValueChanged,
                onCloseClick = handleCancel,
            )
        } else {
            val handleSkip = remember(complete) { { onPasswordSkipped(complete) } }
            // Not keyed: markCreated only needs the remembered flag, which never changes identity.
            val handleSetup = remember { { markCreated(showCreateSheet) } }
            PasswordSetupNoticeSheet(onCloseClick = handleSkip, onConfirmClick = handleSetup)
        }
    }

    private companion object {
        fun onPinEntered(
            newValue: String,
            error: MutableState<PinValidationError?>,
            isConfirming: MutableState<Boolean>,
            confirmation: MutableState<String>,
            pin: MutableState<String>,
            complete: (String?) -> Unit,
        ) {
            // Any keystroke clears the previous error, so a message stays only until the user
            // types again.
            error.value = null
            if (isConfirming.value) {
                // Input past six characters is cut off, and nothing is checked until exactly six
                // are present.
                confirmation.value = newValue.take(6)
                if (confirmation.value.length != 6) return
                val validation = when {
                    pin.value.length != 6 || confirmation.value.length != 6 -> PinValidationError.InvalidLength
                    pin.value != confirmation.value -> PinValidationError.Mismatch
                    else -> null
                }
                if (validation == null) complete(pin.value)
                else {
                    // Only the confirmation is cleared: the first PIN is kept and the user stays
                    // in the confirm phase to retype it.
                    confirmation.value = ""
                    error.value = validation
                }
            } else {
                pin.value = newValue.take(6)
                if (pin.value.length != 6) return
                val validation = validatePin(pin.value)
                if (validation == null) {
                    // Example: 135792 passes, so the sheet moves to confirming with an empty
                    // field; 123456 fails as Sequential and the first entry is emptied to start
                    // over.
                    isConfirming.value = true
                    confirmation.value = ""
                } else {
                    pin.value = ""
                    error.value = validation
                }
            }
        }

        fun onPasswordCancelled(complete: (String?) -> Unit) {
            complete(null)
        }

        fun onPasswordSkipped(complete: (String?) -> Unit) {
            complete(null)
        }

        fun markCreated(showCreateSheet: MutableState<Boolean>) {
            showCreateSheet.value = true
        }

        /**
         * Rejects PINs that are not six digits, hold a digit three times
         * in a row, run strictly up or down, or repeat their first two
         * digits.
         */
        private fun validatePin(pin: String): PinValidationError? {
            if (pin.length != 6) return PinValidationError.InvalidLength
            if (!pin.all(Char::isDigit)) return PinValidationError.InvalidCharacters

            var consecutive = 1
            for (i in 1 until pin.length) {
                // Tracks the length of the current run of equal digits; 112223 reaches 3 at the
                // third 2 and is rejected, while 112233 never goes past 2.
                consecutive = if (pin[i] == pin[i - 1]) consecutive + 1 else 1
                if (consecutive >= 3) return PinValidationError.RepeatingDigits
            }

            // The sequence check only applies when every character converts to a digit value.
            val digits = pin.mapNotNull { it.digitToIntOrNull() }
            val pairs = digits.zipWithNext()
            // Every step must be exactly +1, or every step exactly -1; 987654 matches, while
            // 124578 steps by 1 and 2 and does not.
            val isSequential = digits.size == pin.length &&
                (pairs.all { (a, b) -> b - a == 1 } || pairs.all { (a, b) -> b - a == -1 })
            if (isSequential) return PinValidationError.Sequential

            // Rejects a two-digit pair written three times, such as 121212, which has no run of
            // three and no steady step.
            if (pin.take(2).repeat(3) == pin) return PinValidationError.RepeatingPattern

            return null
        }
    }
}

/**
 * Shows the dialog on [activity] through ComposeViewHelper.awaitBottomSheet; returns the new
 * six-digit password once entered twice alike, or null when skipped or closed.
 */
internal suspend fun showNewWalletPasswordDialog(activity: Activity): String? =
    ComposeViewHelper.awaitBottomSheet(activity, false) { complete: (String?) -> Unit ->
        CreatePasswordDialog(activity).showCreatePassword(complete)
    }
