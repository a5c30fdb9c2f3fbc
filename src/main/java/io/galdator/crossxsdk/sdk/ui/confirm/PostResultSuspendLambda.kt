/*
 * Runs a suspending block once and sends its outcome through an Android Handler. On success, the
 * result is stored and then a state update is posted. On any failure, both are skipped and the
 * error goes to failContinuation.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import android.os.Handler
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/**
 * Runs [block], stores its second value in [resultRef] and posts the first one
 * through [handler]; any failure is passed on to [failContinuation].
 */
internal class PostResultSuspendLambda(
  private val block: suspend () -> Pair<ConfirmState, Any?>,
  private val resultRef: Ref.ObjectRef<Any?>,
  private val handler: Handler,
  private val stateRef: AtomicReference<Any?>,
  private val continuation: CancellableContinuation<Any?>,
  private val dialogRef: AtomicReference<Any?>,
) {
  suspend operator fun invoke() {
    try {
      val (transactionComplete, result) = block()
      resultRef.element = result
      // resultRef is already set before this post, so the posted setter runs after the result is
      // stored.
      handler.post(ConfirmStateSetter(stateRef, transactionComplete))
    } catch (e: Throwable) {
      // Any Throwable from block lands here, so neither resultRef nor the state post happens.
      failContinuation(continuation, handler, dialogRef, e)
    }
  }
}
