/*
 * Shows the keypad's backspace icon at a caller-given size, tinted with the tertiary text color
 * and labelled with a localized delete description for accessibility.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor

/**
 * The RowScope receiver means it can only be placed inside a Row.
 */
@Composable
internal fun RowScope.PinKeypadDeleteIcon(iconSize: Dp) {
  Icon(
    painter = painterResource(R.drawable.ic_backspace),
    contentDescription = stringResource(R.string.crossx_signin_keypad_delete),
    modifier = Modifier.size(iconSize),
    tint = CrossColor.textIconTertiary,
  )
}
