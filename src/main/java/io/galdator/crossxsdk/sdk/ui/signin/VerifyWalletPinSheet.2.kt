/*
 * Renders the bottom sheet where the user re-enters an existing wallet PIN, and turns the latest
 * RecoverPinValidationResult into a red title and an optional detail line above the PIN pad. The
 * public composable reads the orientation and builds the message once. It then passes both to a
 * private overload that lays out the body inside SignInBottomSheet. walletPinMessageContent picks
 * the message in a fixed priority order: no result, no failure info, permanent lock, attempts
 * left, timed lock, then the plain error message.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
        // The content lambda's Modifier from SignInBottomSheet is forwarded, so the body keeps
        // whatever padding or sizing the sheet applies.
        VerifyWalletPinSheet(
            isLandscape = isLandscape,
            validationResult = validationResult,
            pin = pin,
            onPinChange = onPinChange,
            message = message,
            modifier = it
        )
    }
}

@Composable
private fun VerifyWalletPinSheet(
    isLandscape: Boolean,
    validationResult: RecoverPinValidationResult?,
    pin: String,
    onPinChange: (String) -> Unit,
    message: WalletPinMessageContent?,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(if (isLandscape) 12.dp else 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // With a null result, or any result that yields no message, only the PIN pad is shown.
        message?.let {
            WalletPinMessage(it.title, it.detail, isLandscape)
        }

        VerifyWalletPinPad(
            pin = pin,
            hasError = validationResult?.isSuccess == false,
            errorMessage = null,
            onPinChange = onPinChange,
            modifier = Modifier.fillMaxWidth()
        )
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
            color = CrossColor.getError(),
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
                    color = CrossColor.getTextIconTertiary(),
                    fontSize = if (isLandscape) 14.sp else 16.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    lineHeight = if (isLandscape) 20.sp else 24.sp
                )
            }
    }
}

private data class WalletPinMessageContent(
    val title: String,
    val detail: String? = null
)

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
