/*
 * Shared, mutable theme settings that CrossColor.palette reads during composition. When the class
 * loads, it builds the two palettes from LightColors and DarkColors and sets Light mode.
 */
package io.galdator.crossxsdk.sdk.ui.theme

import io.galdator.crossxsdk.core.types.SDKThemeMode

object ThemeState {

    /**
     * volatile makes writes from any thread visible to later reads, but these fields are not
     * Compose snapshot state, so assigning them does not by itself trigger recomposition.
     */
    @Volatile
    var lightPalette: SDKColorPalette = SDKColorPalette(LightColors.Primary, LightColors.Error, LightColors.onPrimary, LightColors.Error, LightColors.borderDefault, LightColors.borderSubtle, LightColors.textIconPrimary, LightColors.textIconSecondary, LightColors.textIconTertiary, LightColors.borderDefault, LightColors.borderSubtle, LightColors.Background)

    @Volatile
    var darkPalette: SDKColorPalette = SDKColorPalette(DarkColors.Primary, DarkColors.Error, DarkColors.onPrimary, DarkColors.Error, DarkColors.borderDefault, DarkColors.borderSubtle, DarkColors.textIconPrimary, DarkColors.textIconSecondary, DarkColors.textIconTertiary, DarkColors.borderDefault, DarkColors.borderSubtle, DarkColors.Background)

    @Volatile
    var themeMode: SDKThemeMode = SDKThemeMode.Light
}
