/*
 * Resumes a waiting coroutine with a dialog's result, then posts a dismiss task built on the
 * shared dialog reference to the handler.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import android.app.Dialog
import android.os.Handler
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class DialogCompleteCallback<T>(
    private val continuation: CancellableContinuation<T>,
    private val handler: Handler,
    private val dialogRef: AtomicReference<Dialog?>
) : (T) -> Unit {
    override fun invoke(result: T) {
        // Once the continuation has been resumed or cancelled, later calls do nothing.
        if (continuation.isActive) {
            continuation.resume(result)
            handler.post(DialogDismissTask(dialogRef))
        }
    }
}
