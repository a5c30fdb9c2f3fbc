/*
 * Shows the transaction confirmation dialog when posted to the handler, or fails the waiting
 * continuation with UserRejected if the activity is already finishing or destroyed. It seeds a
 * Compose state holder with the initial ApproveTransaction and publishes it through stateRef. It
 * then picks a component dialog for wide landscape screens and a bottom sheet otherwise, and
 * publishes that dialog through dialogRef before showing it. Both result handlers get the same
 * shared references, so either layout reports into the same finished flag, continuation and state
 * holder.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import android.app.Activity
import android.content.res.Configuration
import android.os.Handler
import androidx.compose.runtime.mutableStateOf
import io.galdator.crossxsdk.core.types.CROSSxError
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import io.galdator.crossxsdk.sdk.ui.util.UiUtil

class ConfirmDialogRunnable(
    val activity: Activity,
    val initialValue: ApproveTransaction,
    val stateRef: AtomicReference<Any?>,
    val dialogRef: AtomicReference<Any?>,
    val continuation: CancellableContinuation<Any?>,
    val handler: Handler,
    val finished: Ref.BooleanRef,
    val request: ConfirmUiRequest.TransactionWaiting,
    val scope: CoroutineScope,
    val dialogHolder: Ref.ObjectRef<Any?>,
    val onResult: (Any?) -> Unit
) : Runnable {

    override fun run() {
        // A finishing or destroyed activity can't host a dialog window, so the pending request
        // ends as a user rejection and nothing is shown.
        if (activity.isFinishing || activity.isDestroyed) {
            failContinuation(continuation, handler, dialogRef, CROSSxError.UserRejected)
        } else {
            // Compose state holder for the dialog, shared through stateRef.
            val currentStateHolder = mutableStateOf(initialValue)
            // Stored before the dialog exists, because each result handler receives stateRef as
            // its resultRef and so shares this holder.
            stateRef.set(currentStateHolder)

            val orientation = activity.resources.configuration.orientation
            val screenWidthDp = activity.resources.configuration.screenWidthDp
            val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE
            // For example, a landscape screen 700 dp wide gets the component dialog, while a 600
            // dp landscape screen or any portrait screen gets the bottom sheet.
            val isWideScreen = isLandscape && screenWidthDp >= UiUtil.LANDSCAPE_MIN_WIDTH_DP

            val dialog = if (isWideScreen) {
                createComponentDialogForState(
                    activity = activity,
                    stateHolder = currentStateHolder,
                    onResult = SendFlowResultHandler(
                        resultRef = stateRef,
                        finished = finished,
                        request = request,
                        scope = scope,
                        dialogHolder = dialogHolder,
                        continuation = continuation,
                        handler = handler,
                        dialogRef = dialogRef,
                        onResult = onResult
                    )
                )
            } else {
                createBottomSheetDialogForState(
                    activity = activity,
                    stateHolder = currentStateHolder,
                    onResult = SendFlowSheetResultHandler(
                        resultRef = stateRef,
                        finished = finished,
                        request = request,
                        scope = scope,
                        dialogHolder = dialogHolder,
                        continuation = continuation,
                        handler = handler,
                        dialogRef = dialogRef,
                        onResult = onResult
                    )
                )
            }

            // Set before show(), so the dialog can already be reached through dialogRef by the
            // time it can produce a result.
            dialogRef.set(dialog)
            dialog.show()
        }
    }
}
