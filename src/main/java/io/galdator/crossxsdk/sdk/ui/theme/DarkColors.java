/*
 * Fixed color constants for the dark palette. Each is a packed color built once from a 32-bit ARGB
 * literal when the class initializes, and ThemeState reads them to build darkPalette.
 */
package io.galdator.crossxsdk.sdk.ui.theme;

import androidx.compose.ui.graphics.ColorKt;

public abstract class DarkColors {

    public static final long onPrimary = ColorKt.Color(4294967295L);

    public static final long primary = ColorKt.Color(4278295954L);

    public static final long error = ColorKt.Color(4293329015L);

    public static final long background = ColorKt.Color(4279374354L);

    public static final long borderDefault = ColorKt.Color(234881023);

    public static final long borderSubtle = ColorKt.Color(452984831);

    /**
     * The three text-and-icon colors are assigned in the static block below rather than inline.
     */
    public static final long textIconTertiary;

    public static final long textIconSecondary;

    public static final long textIconPrimary;

    static {
        // 20% and 30% alpha steps, not used by the palette
        ColorKt.Color(872415231);
        ColorKt.Color(1308622847);
        textIconTertiary = ColorKt.Color(2164260863L);
        textIconSecondary = ColorKt.Color(3019898879L);
        textIconPrimary = ColorKt.Color(4294967295L);
    }
}
