/*
 * Runnable, posted by DismissOnErrorHandler, that dismisses the dialog held in a shared
 * AtomicReference.
 */
package io.galdator.crossxsdk.sdk.ui.confirm;

import java.util.concurrent.atomic.AtomicReference;

public final class TransactionDialogDismisser implements Runnable {
    public final AtomicReference<android.app.Dialog> dialogRef;

    public TransactionDialogDismisser(AtomicReference<android.app.Dialog> atomicReference) {
        this.dialogRef = atomicReference;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Taking and clearing the reference in one atomic step means only the first run dismisses
        // the dialog; later runs see null.
        android.app.Dialog dialog = this.dialogRef.getAndSet(null);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
