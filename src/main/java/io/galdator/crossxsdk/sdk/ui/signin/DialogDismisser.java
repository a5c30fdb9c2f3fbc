/*
 * A Runnable that closes whatever dialog the shared reference holds at the moment it runs.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

import android.app.Dialog;

import java.util.concurrent.atomic.AtomicReference;

public final class DialogDismisser implements Runnable {
    public final AtomicReference<Dialog> dialogRef;

    public DialogDismisser(AtomicReference<Dialog> atomicReference) {
        this.dialogRef = atomicReference;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // getAndSet(null) claims the dialog atomically. If several dismiss tasks run, only the
        // first one dismisses it, and later ones find null and do nothing.
        Dialog dialog = this.dialogRef.getAndSet(null);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
