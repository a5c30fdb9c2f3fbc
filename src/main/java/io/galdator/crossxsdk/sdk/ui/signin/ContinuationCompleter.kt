/*
 * Works as a one-argument callback that hands a result to a suspended coroutine and then schedules
 * work on a Handler with the shared dialog reference.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import android.os.Handler
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Helper to safely complete a coroutine continuation: resumes it only while it is
 * still active, then posts the dismissal of the referenced dialog.
 */
class ContinuationCompleter(
    private val continuation: CancellableContinuation<Any?>,
    private val handler: Handler,
    private val reference: AtomicReference<BottomSheetDialog?>
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        // isActive is false after the first resume or after cancellation, so repeated or late
        // calls do nothing and post nothing. The resume happens at once, and the posted runnable
        // runs later on the handler's thread.
        if (continuation.isActive) {
            continuation.resume(result)
            handler.post(DismissAtomicDialogRunnable(reference))
        }
    }
}
