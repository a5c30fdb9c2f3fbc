package io.galdator.crossxsdk.sdk.ui.theme

import androidx.compose.ui.graphics.Color
import io.galdator.crossxsdk.core.types.SDKColorOverrides

// Semantic color palette used by the SDK UI theme.
data class SDKColorPalette(
    val primary: Color,
    val secondary: Color,
    val onPrimary: Color,
    val error: Color,
    val borderDefault: Color,
    val borderSubtle: Color,
    val textIconPrimary: Color,
    val textIconSecondary: Color,
    val textIconTertiary: Color,
    val surfaceDefault: Color,
    val surfaceSubtle: Color,
    val bg: Color,
) {
    // Returns a copy where every non-null override replaces the matching color.
    fun applyOverrides(overrides: SDKColorOverrides): SDKColorPalette = copy(
        primary = overrides.primary?.let { Color(it) } ?: primary,
        secondary = overrides.secondary?.let { Color(it) } ?: secondary,
        onPrimary = overrides.onPrimary?.let { Color(it) } ?: onPrimary,
        error = overrides.error?.let { Color(it) } ?: error,
        borderDefault = overrides.borderDefault?.let { Color(it) } ?: borderDefault,
        borderSubtle = overrides.borderSubtle?.let { Color(it) } ?: borderSubtle,
        textIconPrimary = overrides.textIconPrimary?.let { Color(it) } ?: textIconPrimary,
        textIconSecondary = overrides.textIconSecondary?.let { Color(it) } ?: textIconSecondary,
        textIconTertiary = overrides.textIconTertiary?.let { Color(it) } ?: textIconTertiary,
        surfaceDefault = overrides.surfaceDefault?.let { Color(it) } ?: surfaceDefault,
        surfaceSubtle = overrides.surfaceSubtle?.let { Color(it) } ?: surfaceSubtle,
        bg = overrides.bg?.let { Color(it) } ?: bg,
    )
}
