/*
 * Handles a cancel of the sign-in bottom sheet, such as a back press, or a tap outside when that
 * is enabled. It resumes the waiting coroutine with a null result and then posts a
 * DismissAtomicDialogRunnable that clears and dismisses the stored dialog.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

import android.content.DialogInterface;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicReference;


import kotlinx.coroutines.CancellableContinuation;

public final class CancelDialogListener implements DialogInterface.OnCancelListener {
    public final CancellableContinuation continuation;
    public final Handler handler;
    public final AtomicReference dialogRef;

    public CancelDialogListener(CancellableContinuation cancellableContinuation, Handler handler, AtomicReference atomicReference) {
        this.continuation = cancellableContinuation;
        this.handler = handler;
        this.dialogRef = atomicReference;
    }

    @Override
    public final void onCancel(DialogInterface it) {
        CancellableContinuation cancellableContinuation = this.continuation;
        Handler handler = this.handler;
        AtomicReference atomicReference = this.dialogRef;
        // The isActive check stops a second cancel from resuming the continuation again, as well
        // as a cancel arriving after another path already resumed it. A second resume would throw.
        if (cancellableContinuation.isActive()) {
            // Result is an inline class, so a success holding null is passed as plain null.
            cancellableContinuation.resumeWith(null);
            handler.post(new DismissAtomicDialogRunnable(atomicReference));
        }
    }
}
