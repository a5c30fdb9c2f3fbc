/*
 * Renders a transaction-approval modal: a header, a stack of label/value rows, a highlighted row
 * pairing the sender with the amount, and a full-width approve button. All displayed text comes
 * from the ApproveTransaction request. The only output is through onResult, which receives
 * ModalAction.Close from the header's close control or ModalAction.Approve from the button.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import io.galdator.crossxsdk.sdk.ui.confirm.ConfirmUiRequest.*
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor

@Composable
internal fun ApproveTransactionModal(
    request: ApproveTransaction,
    onResult: (ModalAction) -> Unit,
) {
    // Read once during composition, then captured by the recipient row's copy lambda, which runs
    // later on user action.
    val clipboardManager = LocalClipboardManager.current
    Column(modifier = Modifier.fillMaxWidth()) {
        ModalHeader(
            title = request.title,
            subtitle = request.subtitle,
            onClose = { onResult(ModalAction.Close) },
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Only the recipient row gets a copy handler; it puts the raw toValue string on
                // the clipboard as a plain AnnotatedString.
                KeyValueRow(
                    label = request.toLabel,
                    value = request.toValue,
                    copyable = true,
                    onCopy = {
                        clipboardManager.setText(AnnotatedString(request.toValue))
                    },
                )
                KeyValueRow(label = request.networkLabel, value = request.networkValue, copyable = false, onCopy = null)
                KeyValueRow(label = request.feeLabel, value = request.feeValue, copyable = false, onCopy = null)
                // Gas rows follow the network and fee rows in list order; an empty gasItems list
                // adds no rows.
                request.gasItems.forEach { item ->
                    KeyValueRow(label = item.label, value = item.value, copyable = item.copyable, onCopy = null)
                }
            }
            // The clipped rounded corners bound the surface background, and padding is applied
            // after it, so the 16dp inset falls inside the shaded area.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(CrossColor.surfaceDefault)
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = request.fromValue,
                    color = CrossColor.textIconTertiary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 20.8.sp,
                )
                // The weighted spacer takes all leftover width, pushing the amount to the right
                // edge while the sender stays on the left.
                Spacer(Modifier.weight(1f))
                Text(
                    text = request.amountValue,
                    color = CrossColor.textIconPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 20.8.sp,
                    modifier = Modifier.padding(start = 10.dp),
                )
            }
            FilledPrimaryButton(
                text = request.approveButtonText,
                onClick = { onResult(ModalAction.Approve) },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
