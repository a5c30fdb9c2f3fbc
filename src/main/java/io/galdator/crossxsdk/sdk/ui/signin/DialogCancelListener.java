/*
 * Listens for the dialog being cancelled. It finishes the waiting coroutine with a null result and
 * then schedules removal of the dialog through the shared reference.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicReference;


import kotlinx.coroutines.CancellableContinuationImpl;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final CancellableContinuationImpl continuation;
    public final Handler handler;
    public final AtomicReference<Dialog> dialogRef;

    public DialogCancelListener(CancellableContinuationImpl cancellableContinuationImpl, Handler handler, AtomicReference<Dialog> atomicReference) {
        this.continuation = cancellableContinuationImpl;
        this.handler = handler;
        this.dialogRef = atomicReference;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        // The isActive check keeps a continuation that is already resumed or cancelled from being
        // resumed again, because a second resume of a completed continuation throws.
        if (this.continuation.isActive()) {
            CancellableContinuationImpl cancellableContinuationImpl = this.continuation;
            // A back press, or an outside touch when that is allowed, ends the suspended call with
            // null.
            cancellableContinuationImpl.resumeWith(null);
            // Dismissal is posted to the handler and goes through getAndSet, so it closes the
            // dialog at most once.
            this.handler.post(new DialogDismissTask(this.dialogRef));
        }
    }
}
