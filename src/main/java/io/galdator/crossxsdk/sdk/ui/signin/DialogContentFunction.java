/*
 * Provides the body of the dialog's ComposeView. It builds a DialogCompleteCallback and a
 * DialogFailCallback, each bound to the same continuation, handler and dialog reference, and
 * passes both to the wrapped four-argument composable lambda. Remembering each callback keeps the
 * same instance across recompositions and replaces it only when one of the three captured objects
 * changes. DialogShowRunnable wraps an instance of this class under the key 1958001090 and uses it
 * as the dialog's content.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

import android.app.Dialog;
import android.os.Handler;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambda;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class DialogContentFunction implements Function2 {
    /**
     * Stored as a ComposableLambda but invoked as a Function4 taking two callbacks, the composer
     * and a change mask.
     */
    public final ComposableLambda lambda;
    public final CancellableContinuationImpl continuation;
    public final Handler handler;
    public final AtomicReference<Dialog> dialogRef;

    public DialogContentFunction(ComposableLambda composableLambda, CancellableContinuationImpl cancellableContinuationImpl, Handler handler, AtomicReference<Dialog> atomicReference) {
        this.lambda = composableLambda;
        this.continuation = cancellableContinuationImpl;
        this.handler = handler;
        this.dialogRef = atomicReference;
    }

    private void compose(Composer composer, int i) {
        // Skips recomposition when the low two mask bits equal 2 and the composer allows skipping.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1958001090, i, -1, "io.galdator.crossxsdk.sdk.ui.signin.SignInDialogCoordinator.showDialog.<anonymous>.<anonymous>.<anonymous> (SignInDialogCoordinator.kt:358)");
        }
        Function4 dialogContent = this.lambda;
        // Each remembered callback sits in its own replace group with a fixed key, so the two
        // remember slots never get mixed up.
        composer.startReplaceGroup(-2140027181);
        // The non-short-circuit | runs every changedInstance call, and each call records its
        // argument in the slot table. With || some calls could be skipped, and the stored slots
        // would fall out of step.
        boolean changedInstance = composer.changedInstance(this.continuation) | composer.changedInstance(this.handler) | composer.changedInstance(this.dialogRef);
        CancellableContinuationImpl cancellableContinuationImpl = this.continuation;
        final Handler handler = this.handler;
        final AtomicReference<Dialog> atomicReference = this.dialogRef;
        Object objRememberedValue = composer.rememberedValue();
        // A new callback is made on first composition, when the slot holds Empty, or when any
        // captured instance differs from the one stored last time. Otherwise the stored callback
        // is reused.
        if (changedInstance || objRememberedValue == Composer.Companion.getEmpty()) {
            objRememberedValue = new DialogCompleteCallback(cancellableContinuationImpl, handler, atomicReference);
            composer.updateRememberedValue(objRememberedValue);
        }
        Object kFunction = objRememberedValue;
        composer.endReplaceGroup();
        composer.startReplaceGroup(-2140026801);
        // The same three-way change check as above, kept separate because it is tracked inside the
        // second group.
        boolean changedInstance2 = composer.changedInstance(this.continuation) | composer.changedInstance(this.handler) | composer.changedInstance(this.dialogRef);
        CancellableContinuationImpl cancellableContinuationImpl2 = this.continuation;
        final Handler handler2 = this.handler;
        final AtomicReference<Dialog> atomicReference2 = this.dialogRef;
        Object objRememberedValue2 = composer.rememberedValue();
        if (changedInstance2 || objRememberedValue2 == Composer.Companion.getEmpty()) {
            objRememberedValue2 = new DialogFailCallback(cancellableContinuationImpl2, handler2, atomicReference2);
            composer.updateRememberedValue(objRememberedValue2);
        }
        composer.endReplaceGroup();
        // The change mask is 0, so no stability information is passed and the content decides for
        // itself whether to skip.
        dialogContent.invoke(kFunction, objRememberedValue2, composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object o, Object o1) {
        compose((Composer) o, ((Number) o1).intValue());
        return Unit.INSTANCE;
    }
}
