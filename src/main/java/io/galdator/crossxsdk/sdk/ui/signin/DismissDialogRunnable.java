/*
 * Dismisses the dialog held in the shared reference at most once. getAndSet(null) clears the slot
 * atomically, so any later run against the same reference finds null and does nothing.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

import android.app.Dialog;

import java.util.concurrent.atomic.AtomicReference;

public final class DismissDialogRunnable implements Runnable {
    public final AtomicReference dialogRef;

    public DismissDialogRunnable(AtomicReference atomicReference) {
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
