/*
 * Lays out the content of a sign-in bottom sheet: a description, an outlined recover button and an
 * underlined skip link. It keeps no state of its own. Each of the three callbacks goes straight to
 * its matching control, and SignInBottomSheet supplies the title and close handling while this
 * function fills its content slot from top to bottom.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor

@Composable
internal fun WalletFoundSheet(
    onRecoverClick: () -> Unit,
    onSkipClick: () -> Unit,
    onCloseClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier applies only to the sheet itself. The inner items each start from a
    // fresh Modifier, so outside styling never reaches them.
    SignInBottomSheet(
        title = stringResource(R.string.crossx_signin_wallet_found_title),
        onCloseClick = onCloseClick,
        modifier = modifier,
    ) {
        Text(
            text = stringResource(R.string.crossx_signin_wallet_found_description),
            modifier = Modifier.fillMaxWidth(),
            color = CrossColor.textIconSecondary,
            fontSize = 14.sp,
            lineHeight = 18.sp,
        )

        // The button's label comes from RecoverWalletButtonLambda, so its wording and styling are
        // set there rather than here.
        Button(
            onClick = onRecoverClick,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = CrossColor.surfaceDefault,
                contentColor = CrossColor.textIconPrimary,
            ),
            border = BorderStroke(1.dp, CrossColor.borderDefault),
        ) {
            with(RecoverWalletButtonLambda) { RecoverWalletButtonContent() }
        }

        // The skip action is a plain Text made clickable, not a Button. Because clickable comes
        // after padding, the 4dp top and 12dp bottom padding lie outside the touch target.
        Text(
            text = stringResource(R.string.crossx_signin_skip_for_now),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 0.dp, top = 4.dp, end = 0.dp, bottom = 12.dp)
                .clickable(onClick = onSkipClick),
            color = CrossColor.textIconTertiary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textDecoration = TextDecoration.Underline,
            textAlign = TextAlign.Center,
            lineHeight = 21.sp,
        )
    }
}
