/*
 * Shows the bottom sheet for setting a new PIN, used for both the first entry and the confirmation
 * entry. The public composable picks the description text from isConfirm and fixes the sheet
 * height in landscape. A private overload then lays out the description and the PIN input inside
 * SignInBottomSheet. The PIN value and every change flow straight through to the caller's
 * onPinChange.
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor

/** Create password step with PIN input. */
@Composable
internal fun CreatePasswordSheet(
    pin: String,
    isConfirm: Boolean,
    password: String?,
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
        CreatePasswordSheet(isLandscape, pin, onPinChange, description, password, modifier = it)
    }
}

@Composable
private fun CreatePasswordSheet(
    isLandscape: Boolean,
    pin: String,
    onPinChange: (String) -> Unit,
    description: Int,
    password: String?,
    modifier: Modifier = Modifier
) {

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(if (isLandscape) 12.dp else 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(description),
            fontSize = if (isLandscape) 14.sp else 16.sp,
            color = CrossColor.getTextIconTertiary(),
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )

        // PIN input
        CreatePasswordInput(
            value = pin,
            onValueChange = onPinChange,
            isConfirm = false,
            authError = false,
            authErrorMessage = "",
            modifier = Modifier.fillMaxWidth()
        )
    }
}
