/*
 * Adapts the sign-in dialog's composable content to the Function2 form that Compose calls with a
 * composer and change flags. This lets DensityProviderContent remember it under key -7956395 and
 * run it inside its density provider. The wrapped content is always invoked with change flags 0,
 * whatever flags this wrapper itself received.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambda;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class DialogContentWrapper implements Function2 {
    public final ComposableLambda content;

    public DialogContentWrapper(ComposableLambda composableLambda) {
        this.content = composableLambda;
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
            ComposerKt.traceEventStart(-7956395, i, -1, "io.galdator.crossxsdk.sdk.ui.signin.SignInDialogCoordinator.createComposeView.<anonymous>.<anonymous>.<anonymous> (SignInDialogCoordinator.kt:396)");
        }
        ((Function2) this.content).invoke(composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
