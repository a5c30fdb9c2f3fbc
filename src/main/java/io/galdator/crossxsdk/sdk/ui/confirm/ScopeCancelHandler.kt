/*
 * A function object that cancels the given scope and posts a dismissal of the dialog held in
 * dialogRef. It ignores the cause, so the same steps run whatever cause it receives, including
 * null.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import android.app.Dialog
import android.os.Handler
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal class ScopeCancelHandler(
    private val scope: CoroutineScope,
    private val handler: Handler,
    private val dialogRef: AtomicReference<Dialog?>
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        scope.cancel()
        // Dismissal is posted to the handler, so the dialog is touched on that handler's thread
        // wherever invoke runs.
        handler.post(CancelledDialogDismisser(dialogRef))
    }
}
