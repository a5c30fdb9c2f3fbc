/*
 * UI theme choice, where System sits apart from the fixed Light and Dark modes.
 */
package io.galdator.crossxsdk.core.types

/**
 * Theme mode for SDK UI
 */
enum class SDKThemeMode {
  Light,
  Dark,
  System
}
