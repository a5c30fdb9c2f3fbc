/*
 * Resolves the SDK's theme colors inside Compose composition. palette picks one of the two
 * palettes held in ThemeState according to ThemeState.themeMode, and it checks the device
 * dark-theme setting only to decide System mode. Each getter wraps a single field read of that
 * palette in its own replace group. Every getter needs the caller's Composer, so it must be called
 * from a composable context, and it returns a packed color value as a long.
 */
package io.galdator.crossxsdk.sdk.ui.theme;

import androidx.compose.foundation.DarkThemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.NoWhenBranchMatchedException;

/**
 * The class is abstract and has only static members, so callers use it only through its static
 * methods; all the state it reads lives in ThemeState.
 */
public abstract class CrossColor {

    /**
     * Every getter follows the same steps: it opens a replace group with its own fixed key, emits
     * a trace span if tracing is active, reads one palette field, then closes the trace and the
     * group in reverse order. The start and end group calls must stay paired on every path, or the
     * composer's group stack is left unbalanced.
     */
    public static long getBg(Composer $composer) {
        $composer.startReplaceGroup(370847140);

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(370847140, 6, -1, "io.galdator.crossxsdk.sdk.ui.theme.CrossColor.<get-bg> (CrossColor.kt:19)");
        }

        // Passes 6 as the changed flags, the same value every getter uses; palette only forwards
        // it to the trace event.
        long it = palette($composer, 6).bg;

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        $composer.endReplaceGroup();

        return it;
    }

    /**
     * Same steps as getBg but reads the primary field; each getter has a different group key so
     * the composer can tell the groups apart.
     */
    public static long getPrimary(Composer $composer) {
        $composer.startReplaceGroup(1950788460);

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1950788460, 6, -1, "io.galdator.crossxsdk.sdk.ui.theme.CrossColor.<get-primary> (CrossColor.kt:21)");
        }

        long it = palette($composer, 6).primary;

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        $composer.endReplaceGroup();

        return it;
    }

    public static long getOnPrimary(Composer $composer) {
        $composer.startReplaceGroup(-1258239958);

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1258239958, 6, -1, "io.galdator.crossxsdk.sdk.ui.theme.CrossColor.<get-onPrimary> (CrossColor.kt:25)");
        }

        long it = palette($composer, 6).onPrimary;

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        $composer.endReplaceGroup();

        return it;
    }

    public static long getError(Composer $composer) {
        $composer.startReplaceGroup(2094566112);

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(2094566112, 6, -1, "io.galdator.crossxsdk.sdk.ui.theme.CrossColor.<get-error> (CrossColor.kt:27)");
        }

        long it = palette($composer, 6).error;

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        $composer.endReplaceGroup();

        return it;
    }

    public static long getBorderDefault(Composer $composer) {
        $composer.startReplaceGroup(-62681850);

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-62681850, 6, -1, "io.galdator.crossxsdk.sdk.ui.theme.CrossColor.<get-borderDefault> (CrossColor.kt:29)");
        }

        long it = palette($composer, 6).borderDefault;

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        $composer.endReplaceGroup();

        return it;
    }

    public static long getBorderSubtle(Composer $composer) {
        $composer.startReplaceGroup(1040576996);

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1040576996, 6, -1, "io.galdator.crossxsdk.sdk.ui.theme.CrossColor.<get-borderSubtle> (CrossColor.kt:31)");
        }

        long it = palette($composer, 6).borderSubtle;

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        $composer.endReplaceGroup();

        return it;
    }

    /**
     * The three text-and-icon getters read three separate palette fields; which colors back them
     * is decided when ThemeState builds the palettes.
     */
    public static long getTextIconPrimary(Composer $composer) {
        $composer.startReplaceGroup(-482664904);

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-482664904, 6, -1, "io.galdator.crossxsdk.sdk.ui.theme.CrossColor.<get-textIconPrimary> (CrossColor.kt:33)");
        }

        long it = palette($composer, 6).textIconPrimary;

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        $composer.endReplaceGroup();

        return it;
    }

    public static long getTextIconSecondary(Composer $composer) {
        $composer.startReplaceGroup(1381054036);

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1381054036, 6, -1, "io.galdator.crossxsdk.sdk.ui.theme.CrossColor.<get-textIconSecondary> (CrossColor.kt:35)");
        }

        long it = palette($composer, 6).textIconSecondary;

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        $composer.endReplaceGroup();

        return it;
    }

    public static long getTextIconTertiary(Composer $composer) {
        $composer.startReplaceGroup(-1868885116);

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1868885116, 6, -1, "io.galdator.crossxsdk.sdk.ui.theme.CrossColor.<get-textIconTertiary> (CrossColor.kt:37)");
        }

        long it = palette($composer, 6).textIconTertiary;

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        $composer.endReplaceGroup();

        return it;
    }

    public static long getSurfaceDefault(Composer $composer) {
        $composer.startReplaceGroup(-1031561724);

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1031561724, 6, -1, "io.galdator.crossxsdk.sdk.ui.theme.CrossColor.<get-surfaceDefault> (CrossColor.kt:39)");
        }

        long it = palette($composer, 6).surfaceDefault;

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        $composer.endReplaceGroup();

        return it;
    }

    public static long getSurfaceSubtle(Composer $composer) {
        $composer.startReplaceGroup(-1416789636);

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1416789636, 6, -1, "io.galdator.crossxsdk.sdk.ui.theme.CrossColor.<get-surfaceSubtle> (CrossColor.kt:41)");
        }

        long it = palette($composer, 6).surfaceSubtle;

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        $composer.endReplaceGroup();

        return it;
    }

    /**
     * Returns the palette reference taken from ThemeState, so each caller sees whichever palette
     * object was current when it ran.
     */
    public static SDKColorPalette palette(Composer $composer, int $changed) {
        $composer.startReplaceGroup(-76200983);

        if (ComposerKt.isTraceInProgress()) {
            // $changed is used only here as trace metadata and has no effect on which palette is
            // chosen.
            ComposerKt.traceEventStart(-76200983, $changed, -1, "io.galdator.crossxsdk.sdk.ui.theme.CrossColor.palette (CrossColor.kt:13)");
        }

        // Read on every call, even in Light or Dark mode where the result is ignored, so this
        // composable call happens unconditionally.
        boolean isSystemDark = DarkThemeKt.isSystemInDarkTheme($composer, 0);

        // Pick the palette for the configured theme mode; System follows the device setting
        SDKColorPalette palette;
        // Example: with themeMode System and a dark device setting, isSystemDark is true and
        // darkPalette is returned; with Light, lightPalette is returned whatever the device says.
        // A null themeMode makes this switch throw NullPointerException, and the default branch
        // covers any other SDKThemeMode constant.
        switch (ThemeState.themeMode) {
            case Light:
                palette = ThemeState.lightPalette;
                break;
            case Dark:
                palette = ThemeState.darkPalette;
                break;
            case System:
                palette = isSystemDark ? ThemeState.darkPalette : ThemeState.lightPalette;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        $composer.endReplaceGroup();

        return palette;
    }
}
