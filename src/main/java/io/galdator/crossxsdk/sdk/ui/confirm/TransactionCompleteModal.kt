/*
 * Renders the screen shown once a transaction finishes: a header, the request's label/value rows,
 * an optional total box, an optional shortened hash with a copy button, and a done button. User
 * choices leave only through onResult, as ModalAction.Close from the header or ModalAction.Done
 * from the button, via the two dispatch helpers at the end. The copy button writes the full hash
 * to the clipboard read once per composition, not the shortened text on screen. A failed request
 * gets a warning icon in the header and never shows the total box.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import io.galdator.crossxsdk.sdk.ui.confirm.ConfirmUiRequest.*
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor

@Composable
internal fun TransactionCompleteModal(request: TransactionComplete, onResult: (ModalAction) -> Unit) {
    // Read here because the click lambda is not composable and cannot read a composition local;
    // the lambda captures this instance.
    val clipboard = LocalClipboardManager.current
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Failure changes only the header icon; the title text is passed through from the request
        // unchanged.
        ModalHeader(
            title = request.title,
            null,
            onClose = { dispatchClose(onResult) },
            titleIcon = if (request.isFailed) transactionWarningLambda else null
        )
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Rows are drawn in list order with no grouping or de-duplication, so repeated
                    // labels show twice.
                    for (item in request.items) {
                        KeyValueRow(label = item.label, value = item.value, false, null)
                    }
                }
                // Both conditions are needed; a blank total value alone does not hide the box, it
                // only drops the value text.
                val showTotal = request.totalLabel.isNotBlank() && !request.isFailed
                if (showTotal) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(CrossColor.surfaceDefault)
                            .padding(16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = request.totalLabel,
                            color = CrossColor.textIconTertiary,
                            fontSize = 14.sp,
                            lineHeight = 18.2.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        if (request.totalValue.isNotBlank()) {
                            // The weighted spacer pushes the value to the right edge; it is added
                            // only with a value, so a label-only box keeps the label at the start.
                            Spacer(modifier = Modifier.weight(1f))
                            Text(
                                text = request.totalValue,
                                color = CrossColor.textIconPrimary,
                                fontSize = 16.sp,
                                lineHeight = 20.8.sp,
                                fontWeight = FontWeight.SemiBold,
                                textAlign = TextAlign.End
                            )
                        }
                    }
                    // This spacer sits between the parent's own 8dp gaps, so the total box is
                    // followed by 24dp before the next item.
                    Spacer(modifier = Modifier.height(8.dp))
                }
                // Label and value must both be non-blank; the orEmpty calls below only satisfy the
                // nullable types, since null is already excluded here.
                val showHash = !request.txHashLabel.isNullOrBlank() && !request.txHashValue.isNullOrBlank()
                if (showHash) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(20.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The label takes a fixed 120dp and the value row takes the rest of the
                        // width, 20dp away.
                        Text(
                            text = request.txHashLabel.orEmpty(),
                            modifier = Modifier.width(120.dp),
                            color = CrossColor.textIconSecondary,
                            fontSize = 13.sp,
                            lineHeight = 16.9.sp,
                        )
                        Row(
                            modifier = Modifier.weight(1f),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // A 42-character 0x-prefixed hash shows as its first 8 characters,
                            // then "...", then its last 6, 17 characters in all.
                            Text(
                                text = request.txHashValue.orEmpty().truncateAddress(6),
                                color = CrossColor.textIconPrimary,
                                fontSize = 13.sp,
                                lineHeight = 16.9.sp,
                                textAlign = TextAlign.End,
                            )
                            Spacer(modifier = Modifier.width(6.dp))
                            IconButton(
                                onClick = { request.copyToClipboard(clipboard) },
                                modifier = Modifier.size(24.dp),
                                content = transactionCopyLambda
                            )
                        }
                    }
                }
                FilledPrimaryButton(text = request.doneButtonText, onClick = { dispatchDone(onResult) }, modifier = Modifier.fillMaxWidth(), CrossColor.primary)
            }
        }
    }
/**
 * A null hash would copy an empty string, though the button is only composed when the hash is
 * non-blank.
 */
private fun TransactionComplete.copyToClipboard(clipboard: ClipboardManager) {
    clipboard.setText(AnnotatedString(txHashValue.orEmpty()))
}
// Shortens a 0x-prefixed hash to its first and last `segment` characters.
private fun String.truncateAddress(segment: Int): String {
    // Trimming first keeps surrounding spaces out of both the prefix check and the length; a value
    // without the prefix is returned trimmed but otherwise whole.
    val value = trim()
    if (!value.startsWith("0x", ignoreCase = true)) return value
    // With segment 6 the cutoff is 14, so a 14-character value is returned whole, while a
    // 15-character one becomes 8 + 3 + 6 = 17 characters.
    return if (value.length <= segment * 2 + 2) value
    else value.take(segment + 2) + "..." + value.takeLast(segment)
}
/**
 * Sends Close to the caller; the modal does not dismiss itself.
 */
private fun dispatchClose(onResult: (ModalAction) -> Unit) {
    onResult(ModalAction.Close)
}
/**
 * Sends Done to the caller, which decides what follows.
 */
private fun dispatchDone(onResult: (ModalAction) -> Unit) {
    onResult(ModalAction.Done)
}
