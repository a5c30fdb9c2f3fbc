/*
 * Keeps the active theme mode and one light and one dark palette, which configure rebuilds from
 * the defaults. On each call, current picks one of the two palettes.
 */
package io.galdator.crossxsdk.sdk.ui.theme

import io.galdator.crossxsdk.core.types.SDKThemeMode
import io.galdator.crossxsdk.core.types.SDKThemeTokens

internal object SDKColorPaletteProvider {

    /**
     * Volatile makes a palette written by configure on one thread visible to reads on other
     * threads.
     */
    @Volatile
    private var lightPalette: SDKColorPalette = SDKColorPalettes.lightDefaults()

    @Volatile
    private var darkPalette: SDKColorPalette = SDKColorPalettes.darkDefaults()

    @Volatile
    private var mode: SDKThemeMode = SDKThemeMode.Light

    /**
     * Each call starts from fresh defaults, so overrides from an earlier call never carry over.
     * Until the first call, the light defaults in Light mode apply.
     */
    fun configure(themeMode: SDKThemeMode, themeTokens: SDKThemeTokens) {
        mode = themeMode
        lightPalette = SDKColorPalettes.lightDefaults().withOverrides(themeTokens.light)
        darkPalette = SDKColorPalettes.darkDefaults().withOverrides(themeTokens.dark)
    }

    /**
     * Only System mode consults the flag. For example, System with true returns the dark palette,
     * while Light ignores the flag.
     */
    fun current(isSystemDarkMode: Boolean): SDKColorPalette = when (mode) {
        SDKThemeMode.Light -> lightPalette
        SDKThemeMode.Dark -> darkPalette
        SDKThemeMode.System -> if (isSystemDarkMode) darkPalette else lightPalette
    }

    fun isDarkPaletteActive(isSystemDarkMode: Boolean): Boolean = when (mode) {
        SDKThemeMode.Light -> false
        SDKThemeMode.Dark -> true
        SDKThemeMode.System -> isSystemDarkMode
    }
}
