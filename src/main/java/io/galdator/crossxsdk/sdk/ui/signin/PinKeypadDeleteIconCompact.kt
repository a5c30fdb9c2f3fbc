/*
 * Renders the backspace drawable with the tertiary tint and the localized delete description at
 * the given size, just as PinKeypadDeleteIcon does.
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

@Composable
internal fun RowScope.PinKeypadDeleteIconCompact(iconSize: Dp) {
  // Its size comes entirely from iconSize, so the caller decides any compact sizing.
  Icon(
    painter = painterResource(R.drawable.ic_backspace),
    contentDescription = stringResource(R.string.crossx_signin_keypad_delete),
    modifier = Modifier.size(iconSize),
    tint = CrossColor.textIconTertiary,
  )
}
