/*
 * Draws a Material 3 close icon for the password setup notice. It uses the ic_close drawable,
 * labels it with the common close string and tints it with the theme's primary text-icon color.
 * PasswordSetupNoticeComposables wraps the single stateless INSTANCE as a composable lambda under
 * the key -270847718, which is the same key this class uses when tracing. Compose then calls
 * invoke with the Composer and a change mask.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;


import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PasswordSetupNoticeCloseIcon implements Function2 {
    public static final PasswordSetupNoticeCloseIcon INSTANCE = new PasswordSetupNoticeCloseIcon();

    private void compose(Composer composer, int i) {
        // When the low two bits of the mask equal 2 and the composer reports that it may skip, the
        // body is not run and the previous output is kept.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-270847718, i, -1, "io.galdator.crossxsdk.sdk.ui.signin.ComposableSingletons$PasswordSetupNoticeSheetKt.lambda-1.<anonymous> (PasswordSetupNoticeSheet.kt:116)");
        }
        // The final arguments, 0 and 1, are the change mask and the default mask. Bit 1 marks the
        // modifier as defaulted, so the null modifier falls back to closeIcon's own default.
        SignInBottomSheetKt.closeIcon(null, composer, 0, 1);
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
