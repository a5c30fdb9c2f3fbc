/*
 * Runs the sign-in dialog content under a replaced LocalDensity, so text sizes in the dialog do
 * not follow the system font size setting. The content is wrapped in a DialogContentWrapper,
 * remembered as a composable lambda, and handed to CompositionLocalProvider together with the new
 * density.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidedValue;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.DensityKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class DensityProviderContent implements Function2 {
    public final ComposableLambda content;

    public DensityProviderContent(ComposableLambda composableLambda) {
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
            ComposerKt.traceEventStart(-404044907, i, -1, "io.galdator.crossxsdk.sdk.ui.signin.SignInDialogCoordinator.createComposeView.<anonymous>.<anonymous> (SignInDialogCoordinator.kt:391)");
        }
        // Keep the screen density but pin the font scale to 1.
        Density existingDensity = (Density) composer.consume(CompositionLocalsKt.getLocalDensity());
        // Example: a device with density 2.75 and font scale 1.3 gets Density(2.75, 1.0). Text set
        // at 14 sp then becomes 38.5 px instead of about 50 px.
        Density newDensity = DensityKt.Density(existingDensity.getDensity(), 1.0f);
        ProvidedValue providedDensity = CompositionLocalsKt.getLocalDensity().provides(newDensity);
        ComposableLambda composableLambda = this.content;
        // rememberComposableLambda keeps one wrapper across recompositions under key -7956395 and
        // updates the content it captures. As a result, the provider is not handed a fresh lambda
        // on each pass.
        ComposableLambda wrappedContent = ComposableLambdaKt.rememberComposableLambda(-7956395, true, new DialogContentWrapper(composableLambda), composer, 54);
        int changed = ProvidedValue.$stable | 48;
        CompositionLocalKt.CompositionLocalProvider(providedDensity, (Function2) wrappedContent, composer, changed);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
