/*
 * Turns a single-argument result callback into a call to ConfirmDialogs.handleUiResult, passing
 * along all the shared flow state captured at construction together with the result. The handled
 * flag, the job ref and both dialog refs are mutable holders shared with the rest of the flow, so
 * any changes handleUiResult makes to them are seen everywhere else that holds them.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import android.app.Dialog
import android.os.Handler
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class SendFlowResultHandler(
    private val dialogRef: AtomicReference<Dialog?>,
    private val handled: Ref.BooleanRef,
    private val request: ConfirmUiRequest.TransactionWaiting,
    private val scope: CoroutineScope,
    private val jobRef: Ref.ObjectRef<Job?>,
    private val continuation: CancellableContinuation<ConfirmUiResult>,
    private val handler: Handler,
    private val sendDialogRef: AtomicReference<Dialog?>,
    private val onFlowResult: (ConfirmUiResult) -> Unit
) : (ConfirmUiResult) -> Unit {
    override fun invoke(result: ConfirmUiResult) {
        // The incoming result is passed as action without any filtering, so repeated results all
        // reach handleUiResult, which also receives the handled flag.
        ConfirmDialogs.handleUiResult(dialogRef = dialogRef,
                                      handled = handled,
                                      request = request,
                                      scope = scope,
                                      jobRef = jobRef,
                                      continuation = continuation,
                                      handler = handler,
                                      sendDialogRef = sendDialogRef,
                                      onFlowResult = onFlowResult,
                                      action = result)
    }
}
