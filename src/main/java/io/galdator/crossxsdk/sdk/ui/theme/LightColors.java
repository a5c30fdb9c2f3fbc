/*
 * Fixed light-palette color constants, built from ARGB literals at class initialization and read
 * by ThemeState to build lightPalette.
 */
package io.galdator.crossxsdk.sdk.ui.theme;

import androidx.compose.ui.graphics.ColorKt;

public abstract class LightColors {

    /**
     * onPrimary, primary and error use the same literals as DarkColors, so only the background,
     * border and text colors differ between the themes.
     */
    public static final long onPrimary = ColorKt.Color(4294967295L);

    public static final long primary = ColorKt.Color(4278295954L);

    public static final long error = ColorKt.Color(4293329015L);

    public static final long background = ColorKt.Color(4294967295L);

    public static final long borderDefault = ColorKt.Color(219288082);

    public static final long borderSubtle = ColorKt.Color(437391890);

    public static final long textIconTertiary;

    public static final long textIconSecondary;

    public static final long textIconPrimary;

    static {
        // 20% and 30% alpha steps, not used by the palette
        ColorKt.Color(856822290);
        ColorKt.Color(1293029906);
        textIconTertiary = ColorKt.Color(2148667922L);
        textIconSecondary = ColorKt.Color(3004305938L);
        textIconPrimary = ColorKt.Color(4279374354L);
    }
}
