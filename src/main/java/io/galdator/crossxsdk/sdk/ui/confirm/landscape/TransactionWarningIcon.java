/*
 * Draws a 24 dp ic_warning icon, tinted with the theme's error color, for the landscape
 * transaction-complete layout. It passes no content description, so accessibility services get no
 * label for it. The single INSTANCE is wrapped by
 * TransactionCompleteLandscapeSingletons.transactionWarningIconLambda.
 */
package io.galdator.crossxsdk.sdk.ui.confirm.landscape;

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

public final class TransactionWarningIcon implements Function2 {
    public static final TransactionWarningIcon INSTANCE = new TransactionWarningIcon();

    @Override
    public final Object invoke(Object o, Object o1) {
        Composer composer = (Composer) o;
        int changed = ((Number) o1).intValue();
        // This uses the same skip rule as the other icons. With changed = 6, 6 & 3 = 2, so while
        // the composer is skipping nothing is emitted and Unit is still returned.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1629972912, changed, -1, "io.galdator.crossxsdk.sdk.ui.confirm.landscape.ComposableSingletons$TransactionCompleteLandscapeModalKt.lambda-1.<anonymous> (TransactionCompleteLandscapeModal.kt:57)");
            }
            IconKt.Icon_ww6aTOc(PainterResources_androidKt.painterResource(R.drawable.ic_warning, composer, 0), null, SizeKt.size_3ABfNKs(Modifier.Companion, Dp.constructor_impl(24)), CrossColor.getError(composer), composer, 432, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
