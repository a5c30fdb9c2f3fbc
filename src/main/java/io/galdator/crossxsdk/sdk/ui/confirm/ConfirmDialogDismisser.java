/*
 * Runnable that dismisses the dialog held in a shared AtomicReference at most once.
 */
package io.galdator.crossxsdk.sdk.ui.confirm;

import java.util.concurrent.atomic.AtomicReference;

public final class ConfirmDialogDismisser implements Runnable {
    public final AtomicReference<android.app.Dialog> dialogRef;

    public ConfirmDialogDismisser(AtomicReference<android.app.Dialog> atomicReference) {
        this.dialogRef = atomicReference;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // getAndSet(null) empties the slot atomically, so a second run finds null and does
        // nothing.
        android.app.Dialog dialog = this.dialogRef.getAndSet(null);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
