/*
 * Runs the transaction confirmation flow as one suspending call that may resolve to null. Setup
 * happens on the calling thread, and all UI work is posted to the main looper. A shared dialog
 * reference, a content reference, a job holder and a reminded flag are created here and passed to
 * the runnable as mutable state. Cancelling the continuation hands the coroutine scope, handler
 * and dialog reference to a cancellation handler.
 */
package io.galdator.crossxsdk.sdk

import android.app.Activity
import android.os.Handler
import android.os.Looper
import io.galdator.crossxsdk.sdk.ui.confirm.ApproveTransaction
import io.galdator.crossxsdk.sdk.ui.confirm.ConfirmDialogRunnable
import io.galdator.crossxsdk.sdk.ui.confirm.ConfirmUiRequest
import io.galdator.crossxsdk.sdk.ui.confirm.ScopeCancelHandler
import io.galdator.crossxsdk.sdk.ui.confirm.TransactionWaiting
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun confirmFlowLambda(
    activity: Activity,
    confirmParams: ApproveTransaction,
    reminder: TransactionWaiting,
    buildRequest: (Activity) -> ConfirmUiRequest
): ConfirmResult? = suspendCancellableCoroutine { cont ->
    val dialogRef = AtomicReference<Any?>(null)
    val contentRef = AtomicReference<Any?>(null)
    val mainHandler = Handler(Looper.getMainLooper())
    // SupervisorJob keeps one failed child from cancelling sibling jobs. Main.immediate runs work
    // started from the main thread without re-dispatching.
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    // Mutable holders let the runnable write the job and the reminded state, which start as null
    // and false.
    val jobRef = Ref.ObjectRef<Any?>()
    val reminded = Ref.BooleanRef()

    // Registered before the post, so early cancellation also reaches the scope and dialog
    // reference.
    cont.invokeOnCancellation(ScopeCancelHandler(scope, mainHandler, dialogRef))

    // The runnable builds its UI request by calling buildRequest with the activity.
    mainHandler.post(
        ConfirmDialogRunnable(
            activity,
            confirmParams,
            contentRef,
            dialogRef,
            cont,
            mainHandler,
            reminded,
            reminder,
            scope,
            jobRef,
            buildRequest
        )
    )
}
