/*
 * Draws one keypad button label in normal weight, choosing a compact or a regular type size.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Pin Numeric Keypad Button Text.
 */
@Composable
internal fun RowScope.PinNumericKeypadButtonText(
  label: String,
  isCompact: Boolean,
) {
  // Compact uses 22sp text on a 24sp line. Regular uses 34sp text on a matching 34sp line.
  Text(
    text = label,
    fontSize = if (isCompact) 22.sp else 34.sp,
    fontWeight = FontWeight.Normal,
    lineHeight = if (isCompact) 24.sp else 34.sp,
  )
}
