/*
 * A Runnable, run on a Handler, that connects a suspended caller to a dialog. If the activity is
 * gone, it answers the caller with Close at once. Otherwise it builds a dialog, stores it in
 * dialogRef and shows it. The dialog's result callback resumes the continuation and posts a
 * dismisser for the stored dialog. The isActive checks let only the first outcome resume the
 * caller, and results that arrive after cancellation are dropped.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.os.Handler
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import io.galdator.crossxsdk.sdk.ui.util.UiUtil

internal class ShowConfirmDialogTask(
    private val activity: Activity,
    private val model: ConfirmUiRequest,
    private val dialogRef: AtomicReference<Dialog?>,
    private val continuation: CancellableContinuation<ConfirmUiResult>,
    private val handler: Handler
) : Runnable {
    override fun run() {
        // Showing a dialog on a finishing or destroyed activity would fail, so the caller gets
        // Close instead.
        if (activity.isFinishing || activity.isDestroyed) {
            if (continuation.isActive) {
                continuation.resume(ConfirmUiResult.Close)
                handler.post(CoordinatorDialogDismisser(dialogRef))
            }
            return
        }
        val widthForLandscapeLayout = UiUtil.LANDSCAPE_MIN_WIDTH_DP
        val configuration = activity.resources.configuration
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // For example, landscape at 800 dp wide picks the centered layout, while landscape at 600
        // dp, or any portrait width, does not.
        val useCenterPopLayout = isLandscape && configuration.screenWidthDp >= widthForLandscapeLayout

        val dialog = if (useCenterPopLayout) {
            ConfirmDialogs.createDialog(activity = activity, model = model) { result ->
                if (continuation.isActive) {
                    continuation.resume(result)
                    // Dismissal is posted rather than run inline, so it runs after this callback
                    // returns.
                    handler.post(CoordinatorDialogDismisser(dialogRef))
                }
            }
        } else {
            ConfirmDialogs.createDialog(activity = activity, model = model) { result ->
                if (continuation.isActive) {
                    continuation.resume(result)
                    handler.post(CoordinatorDialogDismisser(dialogRef))
                }
            }
        }
        // The dialog is stored before it is shown, so later cancel or result handlers can find it
        // and dismiss it.
        dialogRef.set(dialog)
        dialog.show()
    }
}
