/*
 * Shows recovery PIN entry as four digit slots, then a description or a validation message, then a
 * numeric keypad. The caller owns the PIN string, and every key press passes a new value back
 * through onPinChanged. A locked validation result turns the keypad off. Compact mode shrinks the
 * padding, spacing and font sizes.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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

@Composable
internal fun RecoverWalletPinSheet(
    pin: String,
    onPinChanged: (String) -> Unit,
    validationResult: RecoverPinValidationResult?,
    isCompact: Boolean = false,
    message: RecoverWalletPinMessageContent?,
) {
    // Null content means there is nothing to report, so the default description is shown in its
    // place.
    val messageContent = message
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = if (isCompact) 16.dp else 20.dp,
                vertical = 0.dp
            ),
        verticalArrangement = Arrangement.spacedBy(if (isCompact) 10.dp else 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Four slots for the 4-digit PIN
        pinEntrySlots(pin, 4, isCompact)
        if (messageContent == null) {
            Text(
                text = stringResource(R.string.crossx_signin_recover_wallet_description),
                modifier = Modifier.fillMaxWidth(),
                color = CrossColor.textIconSecondary,
                fontSize = if (isCompact) 14.sp else 16.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                lineHeight = if (isCompact) 20.sp else 24.sp
            )
        } else {
            // Shows the title and detail taken from the validation result in place of the
            // description.
            RecoverWalletPinMessage(
                title = messageContent.title,
                detail = messageContent.detail,
                isLandscape = isCompact
            )
        }

        // A fixed 34.dp gap above the keypad, the same in both layouts.
        Spacer(modifier = Modifier.height(34.dp))
    }

    // A null result counts as unlocked, so the keypad stays enabled until a result has isLocked
    // set to true.
    val isKeypadEnabled = !(validationResult?.isLocked ?: false)
    pinNumericKeypad(
        isCompact = isCompact,
        enabled = isKeypadEnabled,
        onDigit = { digit ->
            if (pin.length < 4) {
                // Digits are added only while the PIN is shorter than four. For example, "123"
                // plus "4" reports "1234", and later digits are ignored.
                onPinChanged(pin + digit)
            }
        },
        onDelete = {
            if (pin.isNotEmpty()) {
                // Removes the last digit. If the PIN is empty, nothing is reported.
                onPinChanged(pin.dropLast(1))
            }
        }
    )
}
