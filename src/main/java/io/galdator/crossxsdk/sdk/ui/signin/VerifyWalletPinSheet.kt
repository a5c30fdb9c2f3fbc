/*
 * Renders a six-digit PIN check: entry slots, then a default description or a supplied
 * title-and-detail message, then a numeric keypad. The class holds no mutable state. Each key
 * press builds the next PIN from the `pin` it was constructed with and passes it to `onPinChange`,
 * so the caller must rebuild the sheet with the new value before the next press can see it. Input
 * stops when `pinState` reports a lock.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor

internal class VerifyWalletPinSheet(
    private val isCompact: Boolean,
    private val pinState: RecoverPinValidationResult?,
    private val pin: String,
    private val onPinChange: (String) -> Unit,
    private val message: WalletPinMessageContent?,
) {

    @Composable
    fun renderContent(columnScope: ColumnScope) {
        // Compact layouts shrink the horizontal padding from 20dp to 16dp and the gaps between
        // children from 16dp to 10dp.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = if (isCompact) 16.dp else 20.dp,
                    vertical = 0.dp,
                ),
            verticalArrangement = Arrangement.spacedBy(if (isCompact) 10.dp else 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            pinEntrySlots(pin, 6, isCompact)
            // A non-null message replaces the default description rather than appearing beneath
            // it.
            if (message == null) {
                Text(
                    text = stringResource(R.string.crossx_signin_verify_pin_description),
                    modifier = Modifier.fillMaxWidth(),
                    color = CrossColor.textIconSecondary,
                    fontSize = if (isCompact) 14.sp else 16.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    lineHeight = if (isCompact) 20.sp else 24.sp,
                )
            } else {
                WalletPinMessage(
                    title = message.title,
                    detail = message.detail,
                    isCompact = isCompact,
                )
            }
        }

        // The keypad is emitted after the Column, so the layout that calls renderContent places
        // it, outside the padded column. `pinState?.isLocked != true` is true when pinState is
        // null or isLocked is false, so the keypad is disabled only when isLocked is true.
        pinNumericKeypad(
            isCompact = isCompact,
            enabled = pinState?.isLocked != true,
            onAppend = { appendDigit(pin, onPinChange, it) },
            onRemove = { removeLastDigit(pin, onPinChange) },
        )
    }

    companion object {
        private fun appendDigit(
            pin: String,
            onPinChange: (String) -> Unit,
            value: String,
        ) {
            // Caps the PIN at the six slots. For example, "12345" plus "6" gives "123456", and a
            // following "7" is ignored.
            if (pin.length < 6) {
                onPinChange(pin + value)
            }
        }

        private fun removeLastDigit(
            pin: String,
            onPinChange: (String) -> Unit,
        ) {
            // Backspace on an empty PIN does nothing and fires no callback.
            if (pin.isNotEmpty()) {
                onPinChange(pin.dropLast(1))
            }
        }
    }
}
