/*
 * Builds the default light and dark palettes by mapping each semantic slot to a colour from the
 * matching base palette. Both functions use the same slot-to-shade mapping.
 */
package io.galdator.crossxsdk.sdk.ui.theme

internal object SDKColorPalettes {
    /**
     * Each call returns a new instance, which configure uses as the untouched base for overrides.
     * borderDefault and surfaceDefault share gray5, and borderSubtle and surfaceSubtle share
     * gray10.
     */
    fun lightDefaults(): SDKColorPalette = SDKColorPalette(
        primary = SDKBasePaletteLight.green,
        secondary = SDKBasePaletteLight.red,
        onPrimary = SDKBasePaletteLight.white,
        borderDefault = SDKBasePaletteLight.gray5,
        borderSubtle = SDKBasePaletteLight.gray10,
        textIconPrimary = SDKBasePaletteLight.gray100,
        textIconSecondary = SDKBasePaletteLight.gray70,
        textIconTertiary = SDKBasePaletteLight.gray50,
        surfaceDefault = SDKBasePaletteLight.gray5,
        surfaceSubtle = SDKBasePaletteLight.gray10,
        bg = SDKBasePaletteLight.bg
    )

    /**
     * Mirrors lightDefaults slot for slot, but takes its colours from the dark base palette.
     */
    fun darkDefaults(): SDKColorPalette = SDKColorPalette(
        primary = SDKBasePaletteDark.green,
        secondary = SDKBasePaletteDark.red,
        onPrimary = SDKBasePaletteDark.white,
        borderDefault = SDKBasePaletteDark.gray5,
        borderSubtle = SDKBasePaletteDark.gray10,
        textIconPrimary = SDKBasePaletteDark.gray100,
        textIconSecondary = SDKBasePaletteDark.gray70,
        textIconTertiary = SDKBasePaletteDark.gray50,
        surfaceDefault = SDKBasePaletteDark.gray5,
        surfaceSubtle = SDKBasePaletteDark.gray10,
        bg = SDKBasePaletteDark.bg
    )
}
