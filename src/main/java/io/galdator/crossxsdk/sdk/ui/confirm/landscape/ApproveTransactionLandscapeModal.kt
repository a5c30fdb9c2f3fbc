/*
 * Renders the landscape confirmation sheet for an ApproveTransaction and reports the user's choice
 * through one onResult callback. The main composable reads every label and value from the request.
 * It lays them out as a header, a two-column scrolling body and an approve button, and routes the
 * close and approve taps through the private dispatch helpers as ModalAction values.
 * LandscapeKeyValueRow draws each left-column entry and decides, per value, whether to abbreviate
 * it and whether to attach a copy button. The only state held is the scroll position, plus the
 * clipboard taken from the composition.
 */
package io.galdator.crossxsdk.sdk.ui.confirm.landscape

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.galdator.crossxsdk.sdk.ui.confirm.AddressAbbreviator
import io.galdator.crossxsdk.sdk.ui.confirm.ConfirmUiRequest.ApproveTransaction
import io.galdator.crossxsdk.sdk.ui.confirm.FilledPrimaryButton
import io.galdator.crossxsdk.sdk.ui.confirm.ModalAction
import io.galdator.crossxsdk.sdk.ui.confirm.ModalHeader
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor

/**
 * Header close taps end here; the same onResult receives both Close and Approve, so the caller
 * tells them apart only by the ModalAction value.
 */
private fun dispatchClose(onResult: (ModalAction) -> Unit) {
    onResult(ModalAction.Close)
}

/**
 * Sent only from the approve button's click; nothing in this file checks the request before
 * dispatching.
 */
private fun dispatchApprove(onResult: (ModalAction) -> Unit) {
    onResult(ModalAction.Approve)
}

/**
 * Copies [request]'s to address to the clipboard.
 */
private fun copyToClipboard(manager: ClipboardManager, request: ApproveTransaction) {
    // Copies the full toValue, not the abbreviated text the row displays, so a "0x" address is
    // pasted whole.
    manager.setText(AnnotatedString(request.toValue))
}

/**
 * Landscape layout for the transaction approval confirmation.
 * A header, then a scrolling area holding two columns (the to / network / fee / gas key-value rows
 * on the left, the from + amount rounded box on the right) followed by the approve button.
 */
@Composable
fun ApproveTransactionLandscapeModal(
    request: ApproveTransaction,
    onResult: (ModalAction) -> Unit,
) {
    // Read during composition, so the copy lambda below captures this clipboard instance instead
    // of looking it up at click time.
    val clipboard = LocalClipboardManager.current
    // Remembered across recompositions, so the body keeps its scroll offset when the sheet
    // redraws.
    val scrollState = rememberScrollState()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ModalHeader(
            title = request.title,
            subtitle = request.subtitle,
            onClose = { dispatchClose(onResult) },
        )
        // weight(1f) gives this body all the height left under the header, and verticalScroll lets
        // its content overflow; the approve button sits inside it, so on short screens the user
        // must scroll to reach it.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .padding(horizontal = 24.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Both halves take weight(1f) and split the width left after the 24dp gap equally; for
            // an 800dp-wide sheet the row is 800 − 48 = 752dp, so each half gets (752 − 24) / 2 =
            // 364dp.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Left column: to + network + fee + gas rows.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Only this row wires onCopy, so it is the only fixed row that can show a copy
                    // button.
                    LandscapeKeyValueRow(
                        key = request.toLabel,
                        value = request.toValue,
                        copyable = true,
                        onCopy = { copyToClipboard(clipboard, request) },
                    )
                    LandscapeKeyValueRow(
                        key = request.networkLabel,
                        value = request.networkValue,
                        copyable = false,
                        onCopy = null,
                    )
                    LandscapeKeyValueRow(
                        key = request.feeLabel,
                        value = request.feeValue,
                        copyable = false,
                        onCopy = null,
                    )
                    // Gas rows pass copyable through but always pass onCopy = null, so
                    // LandscapeKeyValueRow never shows a copy button for them; an empty gasItems
                    // list adds no rows.
                    request.gasItems.forEach {
                        LandscapeKeyValueRow(
                            key = it.label,
                            value = it.value,
                            copyable = it.copyable,
                            onCopy = null,
                        )
                    }
                }

                // Right column: from + amount rounded box.
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                color = CrossColor.surfaceDefault,
                                shape = RoundedCornerShape(12.dp),
                            )
                            .padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The from value is shown as given, with no "0x" abbreviation, and it
                        // wraps freely instead of being capped at a line count.
                        Text(
                            text = request.fromValue,
                            modifier = Modifier.fillMaxWidth(),
                            color = CrossColor.textIconTertiary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center,
                            lineHeight = 20.8.sp,
                        )
                        Text(
                            text = request.amountValue,
                            modifier = Modifier.fillMaxWidth(),
                            color = CrossColor.textIconPrimary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center,
                            lineHeight = 20.8.sp,
                        )
                    }
                }
            }
            // Placed after the two-column row in the same scrolling column, so it is laid out full
            // width below whichever half is taller.
            FilledPrimaryButton(
                text = request.approveButtonText,
                onClick = { dispatchApprove(onResult) },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * A single row of the landscape left column. The keys are 13sp in the tertiary color, the values
 * are 13sp primary and right-aligned. For copyable items with a copy action, a copy button is
 * attached to the right of the value. A value starting with "0x" is abbreviated with
 * `AddressAbbreviator.abbreviateAddress`.
 */
@Composable
fun LandscapeKeyValueRow(
    key: String,
    value: String,
    copyable: Boolean,
    onCopy: (() -> Unit)?,
) {
    // The test trims and ignores case, so " 0xAb12" and "0X12" are abbreviated, while "1.5 ETH" or
    // an empty string are shown unchanged; the abbreviator receives the untrimmed value.
    val shownValue = if (value.trim().startsWith("0x", ignoreCase = true)) {
        AddressAbbreviator.abbreviateAddress(value)
    } else {
        value
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The fixed 118dp key width plus the 20dp gap leaves the rest for the value; in a 364dp
        // half that is 364 − 138 = 226dp.
        Text(
            modifier = Modifier.width(118.dp),
            text = key,
            color = CrossColor.textIconTertiary,
            fontSize = 13.sp,
            lineHeight = 16.9.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // Arrangement.End pushes the value, and the copy button when present, to the row's right
        // edge.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = shownValue,
                color = CrossColor.textIconPrimary,
                fontSize = 13.sp,
                lineHeight = 16.9.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.End,
            )
            // Both conditions are needed: copyable without a handler, or a handler with copyable
            // false, shows no button.
            if (copyable && onCopy != null) {
                Spacer(Modifier.width(4.dp))
                IconButton(
                    onClick = onCopy,
                    modifier = Modifier.size(18.dp),
                ) {
                    approveTransactionCopyIcon()
                }
            }
        }
    }
}
