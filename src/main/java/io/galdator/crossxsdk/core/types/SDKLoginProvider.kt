/*
 * Each social login provider carries a path segment that begins with a slash.
 */
package io.galdator.crossxsdk.core.types

/**
 * Social login provider with its path segment
 */
enum class SDKLoginProvider(val path: String) {
  Google("/google"),
  Apple("/apple")
}
