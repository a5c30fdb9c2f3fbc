/*
 * Picks the composable for a confirmation request by its type and places it in a Box aligned
 * top-start. Approval screens follow wideApprove and completion screens follow wideComplete. Signature
 * screens ignore both flags, and the waiting screen gets no action callback.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import io.galdator.crossxsdk.sdk.ui.confirm.ConfirmUiRequest.*
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import io.galdator.crossxsdk.sdk.ui.confirm.landscape.ApproveTransactionLandscapeModal
import io.galdator.crossxsdk.sdk.ui.confirm.landscape.TransactionCompleteLandscapeModal

@Composable
internal fun ConfirmModalHostContent(
    modifier: Modifier,
    request: ConfirmUiRequest,
    wideApprove: Boolean,
    onResult: (ModalAction) -> Unit,
    wideComplete: Boolean,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        when (request) {
            is ApproveTransaction -> if (wideApprove) {
                ApproveTransactionLandscapeModal(
                    request = request,
                    onResult = onResult,
                )
            } else {
                ApproveTransactionModal(
                    request = request,
                    onResult = onResult,
                )
            }

            is SignatureRequestMessage -> {
                SignatureRequestMessageModal(
                    request = request,
                    onResult = onResult,
                )
            }

            is SignatureRequestTypedData -> {
                SignatureRequestTypedDataModal(
                    request = request,
                    onResult = onResult,
                )
            }

            is TransactionWaiting -> {
                // No onResult is passed, so this screen sends no actions through this host.
                TransactionWaitingModal(request = request)
            }

            is TransactionComplete -> {
                // The completion layout depends on wideComplete alone; wideApprove has no effect here.
                if (wideComplete) {
                    TransactionCompleteLandscapeModal(
                        request = request,
                        onResult = onResult,
                    )
                } else {
                    TransactionCompleteModal(
                        request = request,
                        onResult = onResult,
                    )
                }
            }
        }
    }
}
