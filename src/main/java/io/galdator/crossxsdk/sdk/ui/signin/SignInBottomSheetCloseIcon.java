/*
 * Draws the close icon for the sign-in bottom sheet in the same way as the password notice icon.
 * It uses the ic_close drawable, the common close string as its description and the primary
 * text-icon color. SignInBottomSheetComposables wraps the single INSTANCE under the key 683350955,
 * which matches this class's trace key. Compose drives it through invoke with a Composer and a
 * change mask.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;


import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SignInBottomSheetCloseIcon implements Function2 {
    public static final SignInBottomSheetCloseIcon INSTANCE = new SignInBottomSheetCloseIcon();

    private void compose(Composer composer, int i) {
        // If the low two mask bits equal 2 and skipping is allowed, the group is skipped and the
        // earlier output is reused.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(683350955, i, -1, "io.galdator.crossxsdk.sdk.ui.signin.ComposableSingletons$SignInBottomSheetKt.lambda-1.<anonymous> (SignInBottomSheet.kt:61)");
        }
        // The default mask 1 marks the modifier as defaulted, so passing null gives closeIcon its
        // standard modifier.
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
