/*
 * Picks the composable for a confirmation request by its type and places it in a Box aligned
 * top-start. Approval screens follow isLandscape and completion screens follow isWide. Signature
 * screens ignore both flags, and the waiting screen gets no action callback.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import io.galdator.crossxsdk.sdk.ui.confirm.landscape.ApproveTransactionLandscapeModal
import io.galdator.crossxsdk.sdk.ui.confirm.landscape.TransactionCompleteLandscapeModal

@Composable
internal fun ConfirmModalHostContent(
    modifier: Modifier,
    content: ConfirmUiRequest,
    isLandscape: Boolean,
    onAction: (ModalAction) -> Unit,
    isWide: Boolean,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        when (content) {
            is ApproveTransaction -> if (isLandscape) {
                ApproveTransactionLandscapeModal(
                    modal = content,
                    onAction = onAction,
                )
            } else {
                ApproveTransactionModal(
                    modal = content,
                    onAction = onAction,
                )
            }

            is SignatureRequestMessage -> {
                SignatureRequestMessageModal(
                    modal = content,
                    onAction = onAction,
                )
            }

            is SignatureRequestTypedData -> {
                SignatureRequestTypedDataModal(
                    modal = content,
                    onAction = onAction,
                )
            }

            is TransactionWaiting -> {
                // No onAction is passed, so this screen sends no actions through this host.
                TransactionWaitingModal(modal = content)
            }

            is TransactionComplete -> {
                // The completion layout depends on isWide alone; isLandscape has no effect here.
                if (isWide) {
                    TransactionCompleteLandscapeModal(
                        modal = content,
                        onAction = onAction,
                    )
                } else {
                    TransactionCompleteModal(
                        modal = content,
                        onAction = onAction,
                    )
                }
            }
        }
    }
}
