/*
 * Builds the wallet-recovery PIN sheet and turns an optional validation result into an error title
 * plus an optional detail line. The outer composable picks the message by priority: no failure
 * info shows the raw error text; a permanent lock shows a locked notice; remaining attempts show a
 * warning with an attempt count; a positive lock expiry shows when entry reopens; anything else
 * falls back to the raw error. That message goes, together with the PIN state and orientation, to
 * an overload of RecoverWalletPinSheet inside SignInBottomSheet. RecoverWalletPinMessage draws the
 * title in the error colour with the detail below it, using smaller text in landscape.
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.core.utils.TimeFormatUtils
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor

@Composable
internal fun RecoverWalletPinSheet(
    pin: String,
    validationResult: RecoverPinValidationResult?,
    onPinChange: (String) -> Unit,
    onCloseClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val configuration = LocalConfiguration.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // A null validationResult gives a null message, so no error is passed down before the first
    // validation.
    val message = validationResult?.let { result ->
        val failureInfo = result.failureInfo
        when {
            failureInfo == null -> {
                RecoverWalletPinMessageContent(
                    title = result.errorMessage,
                    detail = null,
                )
            }
            // The branch order matters: a permanent lock wins even when remainingAttempts is still
            // positive.
            failureInfo.permanent -> {
                RecoverWalletPinMessageContent(
                    title = stringResource(
                        R.string.crossx_signin_recover_wallet_pin_locked_permanent,
                    ),
                    detail = null,
                )
            }
            failureInfo.remainingAttempts > 0 -> {
                val warning = stringResource(
                    R.string.crossx_signin_recover_wallet_pin_warning,
                )
                // Current attempt number (clamped to 1..max) paired with the maximum
                val attempt = failureInfo.maxAttempts
                    .takeIf { it > 0 }
                    ?.let {
                        // The attempt number is max minus remaining, clamped to 1..max: with max 5
                        // and remaining 3 it shows attempt 2 of 5; with remaining 5 the result 0
                        // is raised to 1.
                        val attemptNumber = (it - failureInfo.remainingAttempts)
                            .coerceIn(1, it)
                        attemptNumber to it
                    }
                // If maxAttempts is zero or negative, attempt is null and only the warning title
                // appears, with no count.
                RecoverWalletPinMessageContent(
                    title = warning,
                    detail = attempt?.let { (attemptNumber, maxAttempts) ->
                        stringResource(
                            R.string.crossx_signin_recover_wallet_pin_attempt,
                            attemptNumber,
                            maxAttempts,
                        )
                    },
                )
            }
            // This branch is reached only when the lock is not permanent and no attempts remain;
            // the expiry value is passed to TimeFormatUtils.formatTime for the detail line.
            failureInfo.lockExpiresAt > 0L -> {
                RecoverWalletPinMessageContent(
                    title = stringResource(
                        R.string.crossx_signin_recover_wallet_pin_locked_message,
                    ),
                    detail = stringResource(
                        R.string.crossx_signin_recover_wallet_pin_available_from,
                        TimeFormatUtils.formatTime(failureInfo.lockExpiresAt),
                    ),
                )
            }
            else -> {
                RecoverWalletPinMessageContent(
                    title = result.errorMessage,
                    detail = null,
                )
            }
        }
    }
    SignInBottomSheet(
        title = stringResource(R.string.crossx_signin_recover_wallet_title),
        onCloseClick = onCloseClick,
        0.dp,
        modifier = if (isLandscape) {
            modifier.height(320.dp)
        } else {
            modifier
        },
    ) {
        // This resolves to an overload that takes isLandscape and the precomputed message rather
        // than raw failure info.
        RecoverWalletPinSheet(
            isCompact = isLandscape,
            validationResult = validationResult,
            pin = pin,
            onPinChanged = onPinChange,
            message = message,
        )
    }
}

@Composable
internal fun RecoverWalletPinMessage(
    title: String,
    detail: String?,
    isLandscape: Boolean,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = title,
            color = CrossColor.error,
            fontSize = if (isLandscape) 14.sp else 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = if (isLandscape) 20.sp else 24.sp,
        )
        // A null or blank detail is skipped, so the column then holds only the title and the 4.dp
        // spacing is never applied.
        if (!detail.isNullOrBlank()) {
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = detail,
                color = CrossColor.textIconTertiary,
                fontSize = if (isLandscape) 14.sp else 16.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                lineHeight = if (isLandscape) 20.sp else 24.sp,
                overflow = TextOverflow.Clip,
            )
        }
    }
}
