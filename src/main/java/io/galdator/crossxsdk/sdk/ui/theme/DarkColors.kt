/*
 * Fixed color constants for the dark palette. Each is a packed color built once from a 32-bit ARGB
 * literal when the class initializes, and ThemeState reads them to build darkPalette.
 */
package io.galdator.crossxsdk.sdk.ui.theme

import androidx.compose.ui.graphics.Color

object DarkColors {

    val onPrimary = Color(0xFFFFFFFF)
    val Primary = Color(0xFF019D92)
    val Error = Color(0xFFE70077)
    val Background = Color(0xFF121212)
    val borderDefault = Color(0x0DFFFFFF)
    val borderSubtle = Color(0x1AFFFFFF)
    val textIconTertiary = Color(0x80FFFFFF)
    val textIconSecondary = Color(0xB3FFFFFF)
    val textIconPrimary = Color(0xFFFFFFFF)

    // The names CROSSxSDK.applyTheme builds its palettes from
    val Surface = borderDefault
    val TextPrimary = textIconPrimary
    val TextSecondary = textIconSecondary
    val Border = borderDefault
    val Divider = borderSubtle
}
