/*
 * Completion callback taking a Throwable. Whatever it receives, it posts a
 * TransactionDialogDismisser to the Handler, so the dialog is dismissed on that Handler's thread.
 */
package io.galdator.crossxsdk.sdk.ui.confirm;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DismissOnErrorHandler implements Function1<Throwable, Unit> {
    public final Handler handler;
    public final AtomicReference<android.app.Dialog> dialogRef;

    public DismissOnErrorHandler(Handler handler, AtomicReference<android.app.Dialog> atomicReference) {
        this.handler = handler;
        this.dialogRef = atomicReference;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Unit invoke(Throwable th) {
        dismissDialog(th);
        return Unit.INSTANCE;
    }

    /**
     * The throwable is ignored whether it is null or not; dismissal is queued, not run inline.
     */
    public final void dismissDialog(Throwable it) {
        this.handler.post(new TransactionDialogDismisser(this.dialogRef));
    }
}
