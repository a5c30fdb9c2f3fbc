/*
 * Emits a 6dp horizontal gap and then a 24dp icon button that puts the completed transaction's
 * hash on the system clipboard when tapped.
 */
package io.galdator.crossxsdk.sdk.ui.confirm.landscape

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp

import io.galdator.crossxsdk.sdk.ui.confirm.ConfirmUiRequest

/** Small copy icon next to the tx hash; copies the hash (or an empty string) to the clipboard. */
@Composable
internal fun TxHashCopyButton(
    clipboard: ClipboardManager,
    request: ConfirmUiRequest.TransactionComplete
) {
    // Only width is set, so the gap adds horizontal space before the button and no height of its
    // own.
    Spacer(Modifier.width(6.dp))
    // The hash is read inside onClick rather than during composition, so the value present at tap
    // time is copied; a null hash still replaces the clipboard contents.
    IconButton(
        onClick = {
            val hash = request.txHashValue
            clipboard.setText(AnnotatedString(hash.orEmpty()))
        },
        modifier = Modifier.size(24.dp)
    ) {
        // The content description gives screen readers a spoken label, since the button shows only
        // an icon.
        Icon(
            imageVector = Icons.Outlined.ContentCopy,
            contentDescription = "Copy transaction hash"
        )
    }
}
