package io.galdator.crossxsdk.core.types

/**
 * Per-mode overrides for a subset of SDKColor fields.
 */
data class SDKThemeTokens(
    /** Overrides applied in light mode */
    val light: SDKColorOverrides = SDKColorOverrides(),
    /** Overrides applied in dark mode */
    val dark: SDKColorOverrides = SDKColorOverrides()
)
