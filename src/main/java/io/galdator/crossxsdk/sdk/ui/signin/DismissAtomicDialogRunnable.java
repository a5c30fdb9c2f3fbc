/*
 * Takes the dialog out of the shared reference and dismisses it. Because of getAndSet(null), only
 * the first of several runs against one reference finds a dialog.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

import android.app.Dialog;

import java.util.concurrent.atomic.AtomicReference;

public final class DismissAtomicDialogRunnable implements Runnable {
    public final AtomicReference dialogRef;

    public DismissAtomicDialogRunnable(AtomicReference atomicReference) {
        this.dialogRef = atomicReference;
    }

    @Override
    public final void run() {
        Dialog dialog = (Dialog) this.dialogRef.getAndSet(null);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
