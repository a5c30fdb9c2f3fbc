/*
 * Draws the sign-in PIN entry UI: a row of digit slots whose size and gap depend on the PIN length
 * and a compact flag, and a numeric keypad that reports taps through callbacks. The keypad holds
 * no PIN state. The caller gets a digit label through onDigit or a deletion through onDelete,
 * updates its own pin, and passes that pin back into pinEntrySlots. Both the slots and the keypad
 * choose their dimensions from the same isCompact flag. Every digit key goes through
 * PinNumericKeypadButton, while delete is a separate transparent-background button.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor

@Composable
internal fun pinEntrySlots(
    pin: String,
    length: Int,
    isCompact: Boolean,
    modifier: Modifier = Modifier,
) {
    // Slot sizing:
    //  - up to 4 digits, compact: 52 dp square, 10 dp gap
    //  - up to 4 digits, regular: 68 dp square, 16 dp gap
    //  - longer pins: 40 dp (compact) / 48 dp square, 8 dp gap
    //  - corner radius 12 dp on compact, 14 dp otherwise
    val slotSize = when {
        // Branch order matters: the length check comes first, so a 4-digit compact PIN gets 52 dp,
        // not 40 dp. For length 6 and not compact, the first three branches fail and the slot is
        // 48 dp.
        length <= 4 && isCompact -> 52.dp
        length <= 4 -> 68.dp
        isCompact -> 40.dp
        else -> 48.dp
    }
    // Uses the same length threshold as slotSize, so a 6-digit PIN always gets an 8 dp gap
    // whatever isCompact is.
    val slotSpacing = when {
        length <= 4 && isCompact -> 10.dp
        length <= 4 -> 16.dp
        else -> 8.dp
    }
    val slotCorner = if (isCompact) 12.dp else 14.dp
    // fillMaxWidth makes the slot row measure against the full width the caller offers, not just
    // its own content width.
    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        PinEntrySlots(length, slotSize, slotSpacing, slotCorner, pin)
    }
}

/**
 * enabled is applied to every key, delete included. onDigit receives the key label exactly as
 * written in digitRows or the bottom row.
 */
@Composable
internal fun pinNumericKeypad(
    isCompact: Boolean,
    enabled: Boolean = true,
    onDigit: (String) -> Unit,
    onDelete: () -> Unit,
) {
    // 3-row layout on compact, 4-row on regular.
    val keyHeight = if (isCompact) 44.dp else 52.dp
    // rowSpacing is used both as the vertical gap between rows and as the horizontal gap between
    // keys within a row.
    val rowSpacing = if (isCompact) 3.dp else 4.dp
    val padTop = if (isCompact) 4.dp else 8.dp
    val padBottom = if (isCompact) 4.dp else 8.dp
    val deleteIconSize = if (isCompact) 30.dp else 34.dp

    // Compact: "0" on row 3 next to delete. Regular: no 0 on digit rows; 3×3 grid
    // plus a bottom row [invisible spacer | 0 | delete] so 0 sits centred under 7·8·9.
    val digitRows = if (isCompact) {
        // The "empty" entry becomes a Spacer so this row keeps four equal-weight cells and its
        // keys line up with the columns above.
        listOf(
            listOf("1", "2", "3", "4"),
            listOf("5", "6", "7", "8"),
            listOf("9", "0", "delete", "empty"),
        )
    } else {
        // Regular mode lists only 1–9 here; the 0 key and delete are added in the separate bottom
        // row after the loop.
        listOf(
            listOf("1", "2", "3"),
            listOf("4", "5", "6"),
            listOf("7", "8", "9"),
        )
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(CrossColor.surfaceSubtle)
            .padding(start = 4.dp, top = padTop, end = 4.dp, bottom = padBottom),
        verticalArrangement = Arrangement.spacedBy(rowSpacing),
        horizontalAlignment = Alignment.Start,
    ) {
        digitRows.forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(rowSpacing),
                verticalAlignment = Alignment.Top,
            ) {
                // "empty" and "delete" are sentinel labels matched before the else branch, and any
                // other label is sent to onDigit unchanged. Each cell has weight 1f, so the row
                // width is split equally: four columns on compact, three on regular.
                row.forEach { label ->
                    when (label) {
                        "empty" -> Spacer(
                            modifier = Modifier
                                .weight(1f)
                                .height(keyHeight),
                        )
                        "delete" -> {
                            Button(
                                onClick = onDelete,
                                modifier = Modifier
                                    .weight(1f)
                                    .height(keyHeight),
                                enabled = enabled,
                                shape = RoundedCornerShape(6.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color.Transparent,
                                    contentColor = CrossColor.textIconTertiary,
                                ),
                            ) {
                                // 30 dp icon on compact / 34 dp on regular.
                                PinKeypadDeleteIcon(iconSize = deleteIconSize)
                            }
                        }
                        else -> PinNumericKeypadButton(
                            label = label,
                            isCompact = isCompact,
                            enabled = enabled,
                            modifier = Modifier
                                .weight(1f)
                                .height(keyHeight),
                            onClick = { onDigit(label) },
                        )
                    }
                }
            }
        }
        // Only regular mode needs this row, because the compact grid already holds 0 and delete in
        // its third row.
        if (!isCompact) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(rowSpacing),
                verticalAlignment = Alignment.Top,
            ) {
                // This invisible cell fills the first column, so 0 lands in the middle column
                // under 8 and delete sits under 9.
                Spacer(
                    modifier = Modifier
                        .weight(1f)
                        .height(keyHeight),
                )
                PinNumericKeypadButton(
                    label = "0",
                    isCompact = isCompact,
                    enabled = enabled,
                    modifier = Modifier
                        .weight(1f)
                        .height(keyHeight),
                    onClick = { onDigit("0") },
                )
                // Styled the same way as the compact delete key, so delete looks identical in both
                // layouts.
                Button(
                    onClick = onDelete,
                    modifier = Modifier
                        .weight(1f)
                        .height(keyHeight),
                    enabled = enabled,
                    shape = RoundedCornerShape(6.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent,
                        contentColor = CrossColor.textIconTertiary,
                    ),
                ) {
                    PinKeypadDeleteIcon(iconSize = deleteIconSize)
                }
            }
        }
    }
}

/**
 * Shared digit key: theme background, primary text colour and 6 dp corners matching the delete
 * key. Text sizing is passed on through isCompact.
 */
@Composable
internal fun PinNumericKeypadButton(
    label: String,
    isCompact: Boolean,
    enabled: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(6.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = CrossColor.bg,
            contentColor = CrossColor.textIconPrimary,
        ),
    ) {
        PinNumericKeypadButtonText(isCompact = isCompact, label = label)
    }
}
