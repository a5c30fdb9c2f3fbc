/*
 * Renders the transaction-complete receipt for wide landscape screens: the header (with the
 * warning icon when the transaction failed), the receipt rows on the left, the total and the
 * transaction hash on the right, and the Done button under both. Close and Done leave through
 * onResult.
 */
package io.galdator.crossxsdk.sdk.ui.confirm.landscape

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.galdator.crossxsdk.sdk.ui.confirm.ConfirmUiRequest.TransactionComplete
import io.galdator.crossxsdk.sdk.ui.confirm.FilledPrimaryButton
import io.galdator.crossxsdk.sdk.ui.confirm.ModalAction
import io.galdator.crossxsdk.sdk.ui.confirm.ModalHeader
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor

/**
 * Builds a fixed header over one scrolling column, which holds a Row of two equal-weight columns
 * and then a full-width Done button. The left column repeats a row for each entry in
 * request.items. The right column adds the total block and the hash block, and each has its own
 * check on the request. The clipboard is read once and given to TxHashCopyButton, and user actions
 * reach the caller only as ModalAction.Close or ModalAction.Done through onResult.
 */
@Composable
internal fun TransactionCompleteLandscapeModal(
    request: TransactionComplete,
    onResult: (ModalAction) -> Unit,
) {
    // Read once per composition and handed only to TxHashCopyButton below.
    val clipboard = LocalClipboardManager.current
    Column(modifier = Modifier.fillMaxWidth()) {
        // The header sits outside the scrolling column, so it stays in view while the receipt
        // scrolls. The title icon is set only when isFailed is true.
        ModalHeader(
            title = request.title,
            onClose = { onResult(ModalAction.Close) },
            titleIcon = if (request.isFailed) transactionCompleteWarningIcon else null,
        )
        // verticalScroll comes before padding, so the 24dp and 20dp insets scroll with the content
        // rather than framing the viewport.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                // Both columns use weight 1f, so each gets half of the width left after the 24dp
                // gap.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Rows follow list order. An empty items list leaves this column blank, but it
                    // still takes half the width.
                    for (item in request.items) {
                        LandscapeKeyValueRow(key = item.label, value = item.value, copyable = false, onCopy = null)
                    }
                }
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The total is shown as in the portrait receipt: only with a label and not for
                    // a failed transaction.
                    if (request.totalLabel.isNotBlank() && !request.isFailed) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .background(CrossColor.surfaceDefault)
                                .padding(16.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            Text(request.totalLabel, color = CrossColor.textIconTertiary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                            Text(request.totalValue, color = CrossColor.textIconPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                    // Label and value must both be non-null and non-blank. A hash value with a
                    // blank label hides the whole block, copy button included. After this check
                    // both count as non-null, so they go straight to LandscapeKeyValueRow.
                    if (!request.txHashLabel.isNullOrBlank() && !request.txHashValue.isNullOrBlank()) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Rows measure unweighted children first, so this column takes only
                            // the width the copy button leaves, and a long hash cannot push the
                            // button out.
                            Column(modifier = Modifier.weight(1f)) {
                                LandscapeKeyValueRow(key = request.txHashLabel, value = request.txHashValue, copyable = false, onCopy = null)
                            }
                            // Copying happens only through this button, because the row beside it
                            // is passed copyable = false.
                            TxHashCopyButton(clipboard = clipboard, request = request)
                        }
                    }
                }
            }
            // Done is sent as its own action, so the caller can tell it apart from the header's
            // Close.
            FilledPrimaryButton(
                text = request.doneButtonText,
                onClick = { onResult(ModalAction.Done) },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
