/*
 * Draws a row of square PIN slots that shrink together to fit the available width. Each entered
 * character fills one slot with a round dot, so only the PIN's length is ever shown.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor

/**
 * Pin Entry Slots.
 */
@Composable
internal fun BoxWithConstraintsScope.PinEntrySlots(
  slotCount: Int,
  slotWidth: Dp,
  slotSpacing: Dp,
  slotHeight: Dp,
  pin: String,
) {
  val spacing = slotSpacing
  // Kept at 1 or more so the spacing term never goes negative; the slots drawn still come from
  // slotCount.
  val count = slotCount.coerceAtLeast(1)
  val fullBase = slotWidth * count + spacing * (count - 1)
  // The scale is capped at 1 so slots only ever shrink, and the positive check avoids dividing by
  // zero. Example: 6 slots of 48dp with 8dp spacing give 328dp, so 300dp of width scales by about
  // 0.915 to 43.9dp slots.
  val uniformScale = if (fullBase > 0.dp) (maxWidth / fullBase).coerceAtMost(1f) else 1f
  val boxSize = slotWidth * uniformScale
  val gapActual = spacing * uniformScale
  val dotSize = slotHeight * uniformScale
  Row(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.spacedBy(gapActual, Alignment.CenterHorizontally),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // A slotCount of zero or below draws no slots.
    repeat(slotCount) { index ->
      Box(
        modifier =
          Modifier
            .size(boxSize)
            .background(CrossColor.surfaceDefault, RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.Center,
      ) {
        // A PIN longer than slotCount fills every slot.
        if (index < pin.length) {
          Box(
            modifier =
              Modifier
                .size(dotSize)
                .background(CrossColor.textIconPrimary, RoundedCornerShape(999.dp)),
          )
        }
      }
    }
  }
}
