/*
 * Shared, mutable theme settings that CrossColor.palette reads during composition. When the class
 * loads, it builds the two palettes from LightColors and DarkColors and sets Light mode.
 */
package io.galdator.crossxsdk.sdk.ui.theme;

import io.galdator.crossxsdk.core.types.SDKThemeMode;

public abstract class ThemeState {

    /**
     * volatile makes writes from any thread visible to later reads, but these fields are not
     * Compose snapshot state, so assigning them does not by itself trigger recomposition.
     */
    public static volatile SDKColorPalette lightPalette;

    public static volatile SDKColorPalette darkPalette;

    public static volatile SDKThemeMode themeMode;

    static {
        lightPalette = new SDKColorPalette(LightColors.primary, LightColors.error, LightColors.onPrimary, LightColors.error, LightColors.borderDefault, LightColors.borderSubtle, LightColors.textIconPrimary, LightColors.textIconSecondary, LightColors.textIconTertiary, LightColors.borderDefault, LightColors.borderSubtle, LightColors.background);
        darkPalette = new SDKColorPalette(DarkColors.primary, DarkColors.error, DarkColors.onPrimary, DarkColors.error, DarkColors.borderDefault, DarkColors.borderSubtle, DarkColors.textIconPrimary, DarkColors.textIconSecondary, DarkColors.textIconTertiary, DarkColors.borderDefault, DarkColors.borderSubtle, DarkColors.background);
        themeMode = SDKThemeMode.Light;
    }
}
