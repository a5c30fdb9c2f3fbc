/*
 * Wraps composable content so it keeps the surrounding screen density but gets a font scale of
 * 1.0, so text sizes ignore the system font-size setting. It follows Compose's restart-group
 * protocol: it opens a group, uses the change flags to decide whether it may skip, and registers a
 * restart lambda that recomposes it later with the same content.
 */
package io.galdator.crossxsdk.sdk.ui.confirm;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidedValue;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.DensityKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public abstract class FixedFontScaleThemeKt {
    // Provides the current density with a font scale fixed at 1.0 to the content.
    public static final void FixedFontScaleTheme(final Function2<? super Composer, ? super Integer, Unit> function2, Composer composer, final int i) {
        int i2;
        Composer startRestartGroup = composer.startRestartGroup(-1264235488);
        // When the caller left the content's change state unknown (bits 0b110 of i are zero), the
        // composer is asked instead: 4 means changed and 2 means unchanged.
        if ((i & 6) == 0) {
            if (startRestartGroup.changedInstance(function2)) {
                i2 = 4;
            } else {
                i2 = 2;
            }
            i2 |= i;
        } else {
            i2 = i;
        }
        // Skipping is allowed only when the low two bits equal 2 (nothing changed) and the
        // composer is currently skipping; otherwise the provider is emitted again.
        if ((i2 & 3) != 2 || !startRestartGroup.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1264235488, i2, -1, "io.galdator.crossxsdk.sdk.ui.confirm.FixedFontScaleTheme (ConfirmDialogCoordinator.kt:418)");
            }
            // Only LocalDensity is overridden. The content's change bits are shifted left by 3 and
            // masked with 112 so they land in the slot that CompositionLocalProvider uses for its
            // content argument.
            CompositionLocalKt.CompositionLocalProvider(CompositionLocalsKt.getLocalDensity().provides(DensityKt.Density(((Density) startRestartGroup.consume(CompositionLocalsKt.getLocalDensity())).getDensity(), 1.0f)), function2, startRestartGroup, (i2 << 3) & 112 | ProvidedValue.$stable);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            startRestartGroup.skipToGroupEnd();
        }
        ScopeUpdateScope endRestartGroup = startRestartGroup.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope(new Function2() {
                @Override // kotlin.jvm.functions.Function2
                public final Object invoke(Object obj, Object obj2) {
                    return FixedFontScaleThemeKt.restartFixedFontScaleTheme(function2, i, (Composer) obj, ((Integer) obj2).intValue());
                }
            });
        }
    }

    /**
     * Restart entry point for the scope: it sets bit 0 of the saved flags, which Compose treats as
     * a forced recomposition, and reuses the original content.
     */
    public static final Unit restartFixedFontScaleTheme(Function2 function2, int i, Composer composer, int i2) {
        FixedFontScaleTheme(function2, composer, RecomposeScopeImplKt.updateChangedFlags(i | 1));
        return Unit.INSTANCE;
    }
}
