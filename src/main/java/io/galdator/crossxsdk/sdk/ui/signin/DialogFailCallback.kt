/*
 * Fails a waiting coroutine with the given throwable, then posts a dismiss runnable built on the
 * shared dialog reference to the handler.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import android.app.Dialog
import android.os.Handler
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

class DialogFailCallback<T>(
    private val continuation: CancellableContinuation<T>,
    private val handler: Handler,
    private val dialogRef: AtomicReference<Dialog?>
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        // Skipped after resume or cancel, so repeated failures are ignored.
        if (continuation.isActive) {
            continuation.resumeWithException(throwable)
            handler.post(DialogDismissRunnable(dialogRef))
        }
    }
}
