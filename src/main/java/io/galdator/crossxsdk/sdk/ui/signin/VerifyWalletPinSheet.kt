/*
 * Renders a six-digit PIN check: entry slots, then a default description or a supplied
 * title-and-detail message, then a numeric keypad. The class holds no mutable state. Each key
 * press builds the next PIN from the `pin` it was constructed with and passes it to `onPinChange`,
 * so the caller must rebuild the sheet with the new value before the next press can see it. Input
 * stops when `pinState` reports a lock. The outer VerifyWalletPinSheet composable reads the
 * orientation, turns the latest RecoverPinValidationResult into a red title and an optional detail
 * line (walletPinMessageContent picks it in a fixed priority order: no result, no failure info,
 * permanent lock, attempts left, timed lock, then the plain error message), and renders this body
 * inside SignInBottomSheet.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import io.galdator.crossxsdk.core.types.MigrationPinFailureInfo
import io.galdator.crossxsdk.core.utils.TimeFormatUtils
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
                    isLandscape = isCompact,
                )
            }
        }

        // The keypad is emitted after the Column, so the layout that calls renderContent places
        // it, outside the padded column. `pinState?.isLocked != true` is true when pinState is
        // null or isLocked is false, so the keypad is disabled only when isLocked is true.
        pinNumericKeypad(
            isCompact = isCompact,
            enabled = pinState?.isLocked != true,
            onDigit = { appendDigit(pin, onPinChange, it) },
            onDelete = { removeLastDigit(pin, onPinChange) },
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

@Composable
internal fun VerifyWalletPinSheet(
    pin: String,
    validationResult: RecoverPinValidationResult?,
    onPinChange: (String) -> Unit,
    onCloseClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    val message = validationResult.walletPinMessageContent()

    SignInBottomSheet(
        stringResource(R.string.crossx_signin_verify_pin_title),
        onCloseClick,
        0.dp,
        modifier.then(if (isLandscape) Modifier.height(320.dp) else Modifier)
    ) {
        VerifyWalletPinSheet(
            isCompact = isLandscape,
            pinState = validationResult,
            pin = pin,
            onPinChange = onPinChange,
            message = message,
        ).renderContent(this)
    }
}

@Composable
private fun WalletPinMessage(
    title: String,
    detail: String?,
    isLandscape: Boolean
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = title,
            modifier = Modifier.fillMaxWidth(),
            color = CrossColor.error,
            fontSize = if (isLandscape) 14.sp else 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = if (isLandscape) 20.sp else 24.sp
        )
        // A null, empty or whitespace-only detail is dropped, so only the title line takes space.
        detail
            ?.takeIf(String::isNotBlank)
            ?.let {
                Text(
                    text = it,
                    modifier = Modifier.fillMaxWidth(),
                    color = CrossColor.textIconTertiary,
                    fontSize = if (isLandscape) 14.sp else 16.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    lineHeight = if (isLandscape) 20.sp else 24.sp
                )
            }
    }
}

/**
 * The checks run in order and the first match wins. A permanent lock outranks remaining attempts,
 * and attempts outrank a lock expiry time.
 */
@Composable
private fun RecoverPinValidationResult?.walletPinMessageContent(): WalletPinMessageContent? {
    if (this == null) return null
    /**
     * Without failure info, the result's own errorMessage becomes the title with no detail.
     */
    val failureInfo = failureInfo ?: return WalletPinMessageContent(title = errorMessage)

    if (failureInfo.permanent) {
        return WalletPinMessageContent(
            title = stringResource(R.string.crossx_error_wallet_pin_locked_permanent)
        )
    }

    /**
     * The title is a warning, and the detail shows attempt counts only when attemptsDisplayText
     * returns a pair, that is, when maxAttempts is positive.
     */
    if (failureInfo.remainingAttempts > 0) {
        return WalletPinMessageContent(
            title = stringResource(R.string.crossx_signin_recover_wallet_pin_warning),
            detail = failureInfo.attemptsDisplayText()?.let {
                stringResource(
                    R.string.crossx_signin_recover_wallet_pin_attempt,
                    it.first,
                    it.second
                )
            }
        )
    }

    /**
     * This is reached only with zero or fewer attempts left; a positive expiry is formatted
     * through TimeFormatUtils.formatTime.
     */
    if (failureInfo.lockExpiresAt > 0L) {
        return WalletPinMessageContent(
            title = stringResource(R.string.crossx_signin_recover_wallet_pin_locked_message),
            detail = stringResource(
                R.string.crossx_signin_recover_wallet_pin_available_from,
                TimeFormatUtils.formatTime(failureInfo.lockExpiresAt)
            )
        )
    }

    /**
     * Failure info that is neither permanent nor has attempts or an expiry falls back to the
     * generic error message.
     */
    return WalletPinMessageContent(title = errorMessage)
}

private fun MigrationPinFailureInfo.attemptsDisplayText(): Pair<Int, Int>? {
    val totalAttempts = maxAttempts.takeIf { it > 0 } ?: return null
    // For example, maxAttempts 5 with 3 remaining gives (2, 5). With 5 remaining, 0 is clamped up
    // to 1, giving (1, 5), so the count never shows zero used or more than the total.
    val attemptsUsed = (totalAttempts - remainingAttempts).coerceIn(1, totalAttempts)
    return attemptsUsed to totalAttempts
}
