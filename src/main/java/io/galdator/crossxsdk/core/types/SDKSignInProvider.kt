/*
 * Selects Google, Apple, or All as the social sign-in choice.
 */
package io.galdator.crossxsdk.core.types

/**
 * Social sign-in provider selection
 */
enum class SDKSignInProvider {
  All,
  Google,
  Apple
}
