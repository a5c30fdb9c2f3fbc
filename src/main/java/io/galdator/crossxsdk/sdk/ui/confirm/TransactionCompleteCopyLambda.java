/*
 * Composable body for the copy icon on the transaction-complete screen: ic_copy at 12 dp, with the
 * secondary text and icon tint and the localized copy label. It draws exactly what
 * ConfirmCopyIconLambda draws; only the group key and trace label differ.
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

public final class TransactionCompleteCopyLambda implements Function2<Composer, Integer, Unit> {
    public static final TransactionCompleteCopyLambda INSTANCE = new TransactionCompleteCopyLambda();

    @Override // kotlin.jvm.functions.Function2
    public Unit invoke(Composer composer, Integer num) {
        // Adapts the boxed Integer call from ComposableLambda to the primitive overload and
        // returns Unit.
        invoke(composer, num.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int i) {
        // Low two bits of 2 mean the inputs are unchanged, so a skipping composer jumps past the
        // group.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1007486636, i, -1, "io.galdator.crossxsdk.sdk.ui.confirm.ComposableSingletons$TransactionCompleteModalKt.lambda-2.<anonymous> (TransactionCompleteModal.kt:137)");
        }
        // 384 marks the size modifier as a static argument, and the 0 default mask means every
        // parameter is supplied explicitly.
        IconKt.Icon_ww6aTOc(PainterResources_androidKt.painterResource(R.drawable.ic_copy, composer, 0), StringResources_androidKt.stringResource(R.string.crossx_confirm_copy, composer, 0), SizeKt.size_3ABfNKs(Modifier.Companion, Dp.constructor_impl(12)), CrossColor.getTextIconSecondary(composer), composer, 384, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
