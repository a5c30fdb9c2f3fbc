/*
 * Draws a 12 dp ic_copy icon for the landscape transaction approval layout. The icon is tinted
 * with the theme's secondary text-and-icon color and labelled with the crossx_confirm_copy string
 * for accessibility. The single INSTANCE is wrapped once by ApproveTransactionLandscapeSingletons,
 * and Compose calls invoke with the current composer and change flags.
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

public final class ApproveTransactionCopyIcon implements Function2 {
    public static final ApproveTransactionCopyIcon INSTANCE = new ApproveTransactionCopyIcon();

    @Override
    public final Object invoke(Object o, Object o1) {
        Composer composer = (Composer) o;
        int changed = ((Number) o1).intValue();
        // The body is skipped when the low two change bits equal 2 and the composer allows
        // skipping. For example, changed = 2 gives 2 & 3 = 2, so a recomposition with nothing new
        // keeps the previous icon.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-572189144, changed, -1, "io.galdator.crossxsdk.sdk.ui.confirm.landscape.ComposableSingletons$ApproveTransactionLandscapeModalKt.lambda-1.<anonymous> (ApproveTransactionLandscapeModal.kt:189)");
            }
            IconKt.Icon_ww6aTOc(PainterResources_androidKt.painterResource(R.drawable.ic_copy, composer, 0), StringResources_androidKt.stringResource(R.string.crossx_confirm_copy, composer, 0), SizeKt.size_3ABfNKs(Modifier.Companion, Dp.constructor_impl(12)), CrossColor.getTextIconSecondary(composer), composer, 384, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
