/*
 * Supplies the Compose body of the sign-in bottom sheet. It builds and remembers a
 * ContinuationCompleter from the shared continuation, handler and dialog reference. It then calls
 * the screen content with that object as the first argument. ShowBottomSheetRunnable creates this
 * class and wraps it under key -905463673.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

import android.os.Handler;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambda;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.CancellableContinuation;

public final class BottomSheetContent implements Function2 {
    public final ComposableLambda content;
    public final CancellableContinuation continuation;
    public final Handler handler;
    public final AtomicReference dialogRef;

    public BottomSheetContent(ComposableLambda composableLambda, CancellableContinuation cancellableContinuation, Handler handler, AtomicReference atomicReference) {
        this.content = composableLambda;
        this.continuation = cancellableContinuation;
        this.handler = handler;
        this.dialogRef = atomicReference;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        Composer composer = (Composer) o;
        int i = ((Number) o1).intValue();
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-905463673, i, -1, "io.galdator.crossxsdk.sdk.ui.signin.SignInDialogCoordinator.showBottomSheet.<anonymous>.<anonymous>.<anonymous> (SignInDialogCoordinator.kt:279)");
        }
        Function3 function3 = this.content;
        CancellableContinuation cancellableContinuation = this.continuation;
        Handler handler = this.handler;
        AtomicReference atomicReference = this.dialogRef;
        composer.startReplaceGroup(-1367149769);
        // The non-short-circuit | runs every changedInstance call, so all three checks keep their
        // slots. If any of the three instances differs from the previous composition, the
        // completer is rebuilt.
        boolean invalid = composer.changedInstance(cancellableContinuation) | composer.changedInstance(handler) | composer.changedInstance(atomicReference);
        Object remembered = composer.rememberedValue();
        if (invalid || remembered == Composer.Companion.getEmpty()) {
            remembered = new ContinuationCompleter(cancellableContinuation, handler, atomicReference);
            composer.updateRememberedValue(remembered);
        }
        composer.endReplaceGroup();
        // The remembered completer is passed as the complete callback with change flags 0. Because
        // it is reused across recompositions, the content sees the same callback instance unless a
        // captured value changed.
        function3.invoke(remembered, composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
