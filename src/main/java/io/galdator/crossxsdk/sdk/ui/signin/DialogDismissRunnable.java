/*
 * A Runnable that closes the dialog currently held by the shared AtomicReference and clears that
 * reference.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

import android.app.Dialog;

import java.util.concurrent.atomic.AtomicReference;

public final class DialogDismissRunnable implements Runnable {
    public final AtomicReference<Dialog> dialogRef;

    public DialogDismissRunnable(AtomicReference<Dialog> atomicReference) {
        this.dialogRef = atomicReference;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // getAndSet(null) empties the reference as it reads it, so a repeated run finds null and
        // does nothing.
        Dialog dialog = this.dialogRef.getAndSet(null);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
