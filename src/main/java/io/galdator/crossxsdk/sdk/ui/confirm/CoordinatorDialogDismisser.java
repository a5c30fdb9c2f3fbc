/*
 * Runnable that dismisses and then forgets the dialog stored in a shared AtomicReference.
 */
package io.galdator.crossxsdk.sdk.ui.confirm;

import java.util.concurrent.atomic.AtomicReference;

public final class CoordinatorDialogDismisser implements Runnable {
    public final AtomicReference<android.app.Dialog> dialogRef;

    public CoordinatorDialogDismisser(AtomicReference<android.app.Dialog> atomicReference) {
        this.dialogRef = atomicReference;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The atomic getAndSet(null) lets several dismiss paths share one reference without
        // dismissing twice; an already-empty slot does nothing.
        android.app.Dialog dialog = this.dialogRef.getAndSet(null);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
