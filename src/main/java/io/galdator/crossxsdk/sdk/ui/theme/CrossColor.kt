/*
 * Serves the SDK's theme colors as properties that Compose code can read. Every getter reads the
 * system dark-mode flag with isSystemInDarkTheme, picks one of the two palettes held in ThemeState
 * according to ThemeState.themeMode, and returns one field of that SDKColorPalette. Nothing is cached, so each read looks the
 * palette up again. Because the getters are @Composable, they can only be read during composition.
 */
package io.galdator.crossxsdk.sdk.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import io.galdator.crossxsdk.core.types.SDKThemeMode

object CrossColor {

    /**
     * All the color getters below go through this helper; only System mode consults the flag.
     */
    @Composable
    private fun palette(): SDKColorPalette {
        val isSystemDark = isSystemInDarkTheme()
        return if (isDark(isSystemDark)) ThemeState.darkPalette else ThemeState.lightPalette
    }

    private fun isDark(isSystemDark: Boolean): Boolean = when (ThemeState.themeMode) {
        SDKThemeMode.Light -> false
        SDKThemeMode.Dark -> true
        SDKThemeMode.System -> isSystemDark
    }

    /**
     * Tells whether the dark palette is active, rather than returning the raw system flag.
     */
    @get:JvmName("isDarkTheme")
    @get:Composable
    val isDarkTheme: Boolean
        get() {
            val isSystemDark = isSystemInDarkTheme()
            return isDark(isSystemDark)
        }

    @get:JvmName("getBg")
    @get:Composable
    val bg: Color
        get() = palette().bg

    @get:JvmName("getPrimary")
    @get:Composable
    val primary: Color
        get() = palette().primary

    @get:JvmName("getSecondary")
    @get:Composable
    val secondary: Color
        get() = palette().secondary

    @get:JvmName("getOnPrimary")
    @get:Composable
    val onPrimary: Color
        get() = palette().onPrimary

    @get:JvmName("getError")
    @get:Composable
    val error: Color
        get() = palette().error

    // Border
    @get:JvmName("getBorderDefault")
    @get:Composable
    val borderDefault: Color
        get() = palette().borderDefault

    @get:JvmName("getBorderSubtle")
    @get:Composable
    val borderSubtle: Color
        get() = palette().borderSubtle

    // Text & Icon
    @get:JvmName("getTextPrimary")
    @get:Composable
    val textPrimary: Color
        get() = palette().textIconPrimary

    /**
     * The text colors read the palette's textIcon* fields, not fields used only for text.
     */
    @get:JvmName("getTextSecondary")
    @get:Composable
    val textSecondary: Color
        get() = palette().textIconSecondary

    @get:JvmName("getTextTertiary")
    @get:Composable
    val textTertiary: Color
        get() = palette().textIconTertiary

    @get:JvmName("getTextIconPrimary")
    @get:Composable
    val textIconPrimary: Color
        get() = palette().textIconPrimary

    @get:JvmName("getTextIconSecondary")
    @get:Composable
    val textIconSecondary: Color
        get() = palette().textIconSecondary

    @get:JvmName("getTextIconTertiary")
    @get:Composable
    val textIconTertiary: Color
        get() = palette().textIconTertiary

    // Surface
    @get:JvmName("getSurfaceDefault")
    @get:Composable
    val surfaceDefault: Color
        get() = palette().surfaceDefault

    @get:JvmName("getSurfaceSubtle")
    @get:Composable
    val surfaceSubtle: Color
        get() = palette().surfaceSubtle
}

/** The name some sheets read the same colors under. */
typealias CrossColors = CrossColor
