/*
 * A Function1 callback that ignores its argument and posts a DismissDialogRunnable to the given
 * Handler. The dialog in the shared reference is therefore dismissed on that handler's thread, not
 * on the caller's thread.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DismissOnErrorHandler implements Function1<Throwable, Unit> {
    public final Handler handler;
    public final AtomicReference dialogRef;

    public DismissOnErrorHandler(Handler handler, AtomicReference atomicReference) {
        this.handler = handler;
        this.dialogRef = atomicReference;
    }

    @Override
    public final Unit invoke(Throwable obj) {
        this.handler.post(new DismissDialogRunnable(this.dialogRef));
        return Unit.INSTANCE;
    }
}
