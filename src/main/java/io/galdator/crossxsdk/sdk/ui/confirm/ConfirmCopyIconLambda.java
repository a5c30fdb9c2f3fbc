/*
 * Composable body that draws a 12 dp copy icon. It is tinted with the theme's secondary text and
 * icon colour and labelled with the localized copy string. TransactionCompleteCopyLambda draws the
 * same icon under a different group key.
 */
package io.galdator.crossxsdk.sdk.ui.confirm;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.unit.Dp;

import io.galdator.crossxsdk.R;
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ConfirmCopyIconLambda implements Function2<Composer, Integer, Unit> {
    public static final ConfirmCopyIconLambda INSTANCE = new ConfirmCopyIconLambda();

    @Override // kotlin.jvm.functions.Function2
    public Unit invoke(Composer composer, Integer num) {
        invoke(composer, num.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int i) {
        // Skips re-drawing when the flags report no change (low bits 2) and the composer allows
        // skipping.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        // Tracing runs only while a trace is active; key 733666079 matches copyIconLambda's key in
        // ConfirmComponentLambdas.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(733666079, i, -1, "io.galdator.crossxsdk.sdk.ui.confirm.ComposableSingletons$ConfirmComponentsKt.lambda-2.<anonymous> (ConfirmComponents.kt:126)");
        }
        // 384 puts the value 3 (static) in the modifier's 3-bit slot, because size(12.dp) never
        // changes; the default mask is 0 because every parameter is supplied.
        IconKt.Icon_ww6aTOc(PainterResources_androidKt.painterResource(R.drawable.ic_copy, composer, 0), StringResources_androidKt.stringResource(R.string.crossx_confirm_copy, composer, 0), SizeKt.size_3ABfNKs(Modifier.Companion, Dp.constructor_impl(12)), CrossColor.getTextIconSecondary(composer), composer, 384, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
