/*
 * Groups optional color values, each a nullable Long defaulting to null.
 */
package io.galdator.crossxsdk.core.types

/**
 * As a data class it compares by value, and copy changes single colors while keeping the rest.
 */
data class SDKColorOverrides(
    val primary: Long? = null,
    val secondary: Long? = null,
    val onPrimary: Long? = null,
    val error: Long? = null,
    val borderDefault: Long? = null,
    val borderSubtle: Long? = null,
    val textIconPrimary: Long? = null,
    val textIconSecondary: Long? = null,
    val textIconTertiary: Long? = null,
    val surfaceDefault: Long? = null,
    val surfaceSubtle: Long? = null,
    val bg: Long? = null,
)
