/*
 * Composable body that draws a 24 dp warning icon in the theme's error colour. It has no content
 * description, so accessibility services treat it as decorative.
 */
package io.galdator.crossxsdk.sdk.ui.confirm;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.unit.Dp;

import io.galdator.crossxsdk.R;
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TransactionCompleteWarningLambda implements Function2<Composer, Integer, Unit> {
    public static final TransactionCompleteWarningLambda INSTANCE = new TransactionCompleteWarningLambda();

    @Override // kotlin.jvm.functions.Function2
    public Unit invoke(Composer composer, Integer num) {
        invoke(composer, num.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int i) {
        // When no input changed (low bits 2) and skipping is permitted, the group is skipped and
        // nothing is drawn again.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            // Trace key 781829935 is the same key registered for transactionWarningLambda in
            // TransactionCompleteLambdas.
            ComposerKt.traceEventStart(781829935, i, -1, "io.galdator.crossxsdk.sdk.ui.confirm.ComposableSingletons$TransactionCompleteModalKt.lambda-1.<anonymous> (TransactionCompleteModal.kt:44)");
        }
        // 432 is 48 + 384: it puts the value 3 (static) in the slots of both the null content
        // description and the fixed-size modifier. The default mask is 0, so no parameter is
        // defaulted.
        IconKt.Icon_ww6aTOc(PainterResources_androidKt.painterResource(R.drawable.ic_warning, composer, 0), null, SizeKt.size_3ABfNKs(Modifier.Companion, Dp.constructor_impl(24)), CrossColor.getError(composer), composer, 432, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
