/*
 * Fixed light-palette color constants, built from ARGB literals at class initialization and read
 * by ThemeState to build lightPalette.
 */
package io.galdator.crossxsdk.sdk.ui.theme

import androidx.compose.ui.graphics.Color

object LightColors {

    /**
     * onPrimary, Primary and Error use the same literals as DarkColors, so only the background,
     * border and text colors differ between the themes.
     */
    val onPrimary = Color(0xFFFFFFFF)
    val Primary = Color(0xFF019D92)
    val Error = Color(0xFFE70077)
    val Background = Color(0xFFFFFFFF)
    val borderDefault = Color(0x0D121212)
    val borderSubtle = Color(0x1A121212)
    val textIconTertiary = Color(0x80121212)
    val textIconSecondary = Color(0xB3121212)
    val textIconPrimary = Color(0xFF121212)

    // The names CROSSxSDK.applyTheme builds its palettes from
    val Surface = borderDefault
    val TextPrimary = textIconPrimary
    val TextSecondary = textIconSecondary
    val Border = borderDefault
    val Divider = borderSubtle
}
