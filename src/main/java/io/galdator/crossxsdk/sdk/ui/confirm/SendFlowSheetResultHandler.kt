/*
 * Wraps the confirm UI callback for one transaction-waiting request as a one-argument function. It
 * captures the shared references, finished flag, scope, continuation and handler, and passes all
 * of them with each ConfirmUiResult to handleUiResult.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import android.os.Handler
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

class SendFlowSheetResultHandler(
    val resultRef: AtomicReference<Any?>,
    val finished: Ref.BooleanRef,
    val request: ConfirmUiRequest.TransactionWaiting,
    val scope: CoroutineScope,
    val dialogHolder: Ref.ObjectRef<Any?>,
    val continuation: CancellableContinuation<Any?>,
    val handler: Handler,
    val dialogRef: AtomicReference<Any?>,
    val onResult: (Any?) -> Unit
) : Function1<ConfirmUiResult, Unit> {

    /**
     * Adds no logic of its own. The argument order must match handleUiResult's parameters, with
     * the result last.
     */
    override fun invoke(result: ConfirmUiResult) {
        handleUiResult(
            resultRef,
            finished,
            request,
            scope,
            dialogHolder,
            continuation,
            handler,
            dialogRef,
            onResult,
            result
        )
    }
}
