/*
 * Draws the 12 dp ic_copy icon for the landscape transaction-complete layout, tinted with the
 * theme's secondary text-and-icon color. The single INSTANCE is wrapped by
 * TransactionCompleteLandscapeSingletons.transactionCopyIconLambda, which CopyTransactionButton
 * passes to its IconButton as the button content.
 */
package io.galdator.crossxsdk.sdk.ui.confirm.landscape;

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

public final class TransactionCopyIcon implements Function2 {
    public static final TransactionCopyIcon INSTANCE = new TransactionCopyIcon();

    @Override
    public final Object invoke(Object o, Object o1) {
        Composer composer = (Composer) o;
        int changed = ((Number) o1).intValue();
        // With changed = 2, the body is left out while the composer is skipping. With changed = 0,
        // 0 & 3 = 0, so the icon is always redrawn.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1414553823, changed, -1, "io.galdator.crossxsdk.sdk.ui.confirm.landscape.ComposableSingletons$TransactionCompleteLandscapeModalKt.lambda-2.<anonymous> (TransactionCompleteLandscapeModal.kt:161)");
            }
            // The label comes from crossx_confirm_copy through stringResource, so it follows the
            // device locale.
            IconKt.Icon_ww6aTOc(PainterResources_androidKt.painterResource(R.drawable.ic_copy, composer, 0), StringResources_androidKt.stringResource(R.string.crossx_confirm_copy, composer, 0), SizeKt.size_3ABfNKs(Modifier.Companion, Dp.constructor_impl(12)), CrossColor.getTextIconSecondary(composer), composer, 384, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
