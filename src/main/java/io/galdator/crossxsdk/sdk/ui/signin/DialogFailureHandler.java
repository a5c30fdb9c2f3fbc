/*
 * A Kotlin callback that takes a Throwable and reacts to any failure by posting a DialogDismisser
 * to the given Handler. That task then closes the dialog held in the shared AtomicReference.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

import android.app.Dialog;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DialogFailureHandler implements Function1 {
    public final Handler handler;
    public final AtomicReference<Dialog> dialogRef;

    public DialogFailureHandler(Handler handler, AtomicReference<Dialog> atomicReference) {
        this.handler = handler;
        this.dialogRef = atomicReference;
    }

    private void onFailure(Throwable th) {
        // Posting, rather than calling dismiss here, makes the dismissal run on the handler's
        // looper, whichever thread delivered the failure.
        this.handler.post(new DialogDismisser(this.dialogRef));
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object o) {
        onFailure((Throwable) o);
        return Unit.INSTANCE;
    }
}
