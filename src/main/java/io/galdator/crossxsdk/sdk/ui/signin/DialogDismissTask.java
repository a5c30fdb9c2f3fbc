/*
 * A Runnable that dismisses the dialog held in the shared reference, if there still is one.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

import android.app.Dialog;

import java.util.concurrent.atomic.AtomicReference;

public final class DialogDismissTask implements Runnable {
    public final AtomicReference<Dialog> dialogRef;

    public DialogDismissTask(AtomicReference<Dialog> atomicReference) {
        this.dialogRef = atomicReference;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The atomic swap to null ensures that only one of several racing dismiss tasks calls
        // dismiss.
        Dialog dialog = this.dialogRef.getAndSet(null);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
