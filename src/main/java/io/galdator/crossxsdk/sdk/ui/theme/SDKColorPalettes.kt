/*
 * Builds the default light and dark palettes by mapping each semantic slot to a colour from the
 * matching base palette. Both functions use the same slot-to-shade mapping.
 */
package io.galdator.crossxsdk.sdk.ui.theme

internal object SDKColorPalettes {
    /**
     * Each call returns a new instance, which configure uses as the untouched base for overrides.
     * borderDefault and surfaceDefault share Gray5, borderSubtle and surfaceSubtle share Gray10,
     * and secondary and error share Red, as in ThemeState's palettes.
     */
    fun lightDefaults(): SDKColorPalette = SDKColorPalette(
        primary = SDKBasePaletteLight.Green,
        secondary = SDKBasePaletteLight.Red,
        onPrimary = SDKBasePaletteLight.White,
        error = SDKBasePaletteLight.Red,
        borderDefault = SDKBasePaletteLight.Gray5,
        borderSubtle = SDKBasePaletteLight.Gray10,
        textIconPrimary = SDKBasePaletteLight.Gray100,
        textIconSecondary = SDKBasePaletteLight.Gray70,
        textIconTertiary = SDKBasePaletteLight.Gray50,
        surfaceDefault = SDKBasePaletteLight.Gray5,
        surfaceSubtle = SDKBasePaletteLight.Gray10,
        bg = SDKBasePaletteLight.Bg
    )

    /**
     * Mirrors lightDefaults slot for slot, but takes its colours from the dark base palette.
     */
    fun darkDefaults(): SDKColorPalette = SDKColorPalette(
        primary = SDKBasePaletteDark.Green,
        secondary = SDKBasePaletteDark.Red,
        onPrimary = SDKBasePaletteDark.White,
        error = SDKBasePaletteDark.Red,
        borderDefault = SDKBasePaletteDark.Gray5,
        borderSubtle = SDKBasePaletteDark.Gray10,
        textIconPrimary = SDKBasePaletteDark.Gray100,
        textIconSecondary = SDKBasePaletteDark.Gray70,
        textIconTertiary = SDKBasePaletteDark.Gray50,
        surfaceDefault = SDKBasePaletteDark.Gray5,
        surfaceSubtle = SDKBasePaletteDark.Gray10,
        bg = SDKBasePaletteDark.Bg
    )
}
