/*
 * Draws a 20 dp ic_close icon for the connected-wallet selection dialog. It is tinted with the
 * theme's primary text-and-icon color and labelled with crossx_common_close for accessibility. The
 * single INSTANCE is wrapped once by ConnectedWalletSingletons.closeIconLambda.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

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

public final class CloseIconContent implements Function2 {
    public static final CloseIconContent INSTANCE = new CloseIconContent();

    @Override
    public final Object invoke(Object o, Object o1) {
        Composer composer = (Composer) o;
        int changed = ((Number) o1).intValue();
        // With changed = 2, the body is skipped while the composer allows it. Any value whose low
        // bits are not 2, such as 1, always redraws the icon.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1755568979, changed, -1, "io.galdator.crossxsdk.sdk.ui.signin.ComposableSingletons$ConnectedWalletSelectionDialogKt.lambda-1.<anonymous> (ConnectedWalletSelectionDialog.kt:101)");
            }
            IconKt.Icon_ww6aTOc(PainterResources_androidKt.painterResource(R.drawable.ic_close, composer, 0), StringResources_androidKt.stringResource(R.string.crossx_common_close, composer, 0), SizeKt.size_3ABfNKs(Modifier.Companion, Dp.constructor_impl(20)), CrossColor.getTextIconPrimary(composer), composer, 384, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
