/*
 * Renders the six-digit password entry step: a description from a string resource, six entry
 * slots, an optional error line, then a numeric keypad below a fixed gap. Like the PIN sheet, it
 * keeps no state of its own. Each key press derives the next password from the constructor's
 * `password` and hands it to `onPasswordChange`. The caller must supply that updated value on the
 * next build, or later presses work from the old string. The outer CreatePasswordSheet composable
 * serves both the first entry and the confirmation entry: it picks the description from isConfirm,
 * fixes the sheet height in landscape and renders this body inside SignInBottomSheet.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor

internal class CreatePasswordSheet(
    private val isCompact: Boolean,
    private val password: String,
    private val onPasswordChange: (String) -> Unit,
    private val descriptionRes: Int,
    private val subtitle: String?,
) {

    @Composable
    fun renderContent(columnScope: ColumnScope) {
        // The outer column has zero spacing, so the fixed 34dp Spacer alone sets the gap between
        // the entry block and the keypad.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(0.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Padding and spacing here stay at 20dp and 16dp whatever isCompact is. Only the slots
            // and the keypad receive the flag.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 0.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(descriptionRes),
                    color = CrossColor.textIconTertiary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center,
                    lineHeight = 24.sp,
                )
                pinEntrySlots(password, 6, isCompact)
                // Null and whitespace-only subtitles are both skipped, so no error line is drawn
                // and no extra 16dp gap is added.
                if (!subtitle.isNullOrBlank()) {
                    Text(
                        text = subtitle,
                        color = CrossColor.error,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        lineHeight = 20.sp,
                    )
                }
            }

            Spacer(modifier = Modifier.height(34.dp))

            // Called without `enabled`, so the keypad gets that parameter's default. Nothing on
            // this sheet can lock input the way the verify sheet does.
            pinNumericKeypad(
                isCompact = isCompact,
                onDigit = { appendDigit(password, onPasswordChange, it) },
                onDelete = { removeLastDigit(password, onPasswordChange) },
            )
        }
    }

    companion object {
        private fun appendDigit(
            password: String,
            onPasswordChange: (String) -> Unit,
            value: String,
        ) {
            // Uses the same six-character cap as the slot count. For example, "12345" plus "6"
            // becomes "123456", and any later digit is dropped.
            if (password.length < 6) {
                onPasswordChange(password + value)
            }
        }

        private fun removeLastDigit(
            password: String,
            onPasswordChange: (String) -> Unit,
        ) {
            // Removing from an empty password is skipped, so onPasswordChange never fires for it.
            if (password.isNotEmpty()) {
                onPasswordChange(password.dropLast(1))
            }
        }
    }
}

/** Create password step with PIN input. */
@Composable
internal fun CreatePasswordSheet(
    pin: String,
    isConfirm: Boolean,
    error: String?,
    onPinChange: (String) -> Unit,
    onCloseClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Both steps share one title; only this description string tells the create step from the
    // confirm step.
    val description = if (isConfirm) {
        R.string.crossx_signin_confirm_pin_description
    } else {
        R.string.crossx_signin_create_pin_description
    }
    SignInBottomSheet(
        stringResource(R.string.crossx_signin_create_pin_title),
        onCloseClick,
        0.dp,
        modifier.then(if (isLandscape) Modifier.height(320.dp) else Modifier)
    ) {
        CreatePasswordSheet(isLandscape, pin, onPinChange, description, error).renderContent(this)
    }
}
