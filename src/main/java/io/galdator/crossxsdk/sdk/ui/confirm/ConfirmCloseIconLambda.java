/*
 * Composable body that draws the close icon. It uses the ic_close drawable, labels it with the
 * localized close string for accessibility, and tints it with the theme's primary text and icon
 * colour. A single instance is shared through ConfirmComponentLambdas.
 */
package io.galdator.crossxsdk.sdk.ui.confirm;

import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.res.StringResources_androidKt;

import io.galdator.crossxsdk.R;
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ConfirmCloseIconLambda implements Function2<Composer, Integer, Unit> {
    public static final ConfirmCloseIconLambda INSTANCE = new ConfirmCloseIconLambda();

    @Override // kotlin.jvm.functions.Function2
    public Unit invoke(Composer composer, Integer num) {
        // Boxed Function2 entry point; it unboxes the change flags and delegates to the int
        // overload.
        invoke(composer, num.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int i) {
        // Low two bits equal to 2 mean no input changed; if the composer also permits skipping,
        // the previous output is kept.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1745406289, i, -1, "io.galdator.crossxsdk.sdk.ui.confirm.ComposableSingletons$ConfirmComponentsKt.lambda-1.<anonymous> (ConfirmComponents.kt:81)");
        }
        // No modifier is passed, and the trailing default mask 4 tells Icon that its modifier
        // parameter (index 2) takes its default value.
        IconKt.Icon_ww6aTOc(PainterResources_androidKt.painterResource(R.drawable.ic_close, composer, 0), StringResources_androidKt.stringResource(R.string.crossx_common_close, composer, 0), null, CrossColor.getTextIconPrimary(composer), composer, 0, 4);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
