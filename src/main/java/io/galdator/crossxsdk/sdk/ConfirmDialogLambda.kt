/*
 * Suspends until a confirmation dialog, shown on the main thread, produces a result. The dialog
 * reference and main-thread handler are shared between the show task and the cancellation handler.
 */
package io.galdator.crossxsdk.sdk

import android.app.Activity
import android.os.Handler
import android.os.Looper
import io.galdator.crossxsdk.sdk.ui.confirm.ConfirmUiRequest
import io.galdator.crossxsdk.sdk.ui.confirm.DismissOnErrorHandler
import io.galdator.crossxsdk.sdk.ui.confirm.ShowConfirmDialogTask
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun confirmDialogLambda(activity: Activity, confirmRequest: ConfirmUiRequest): ConfirmResult =
    suspendCancellableCoroutine { cont ->
        val dialogRef = AtomicReference<Any?>(null)
        // Dialog work is posted to the main looper, whatever thread the coroutine runs on.
        val mainHandler = Handler(Looper.getMainLooper())

        // Registered before posting, so a cancellation that arrives before the show task runs
        // still reaches the handler, possibly while dialogRef is still null.
        cont.invokeOnCancellation(DismissOnErrorHandler(mainHandler, dialogRef))

        // The task receives the continuation, so resuming it ends the suspension.
        mainHandler.post(ShowConfirmDialogTask(activity, confirmRequest, dialogRef, cont, mainHandler))
    }
