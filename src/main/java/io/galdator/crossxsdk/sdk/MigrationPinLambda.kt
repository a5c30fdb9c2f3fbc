/*
 * Delegates PIN resolution to the SDK, passing the keychain-resume callback unchanged.
 */
package io.galdator.crossxsdk.sdk

internal suspend fun migrationPinLambda(sdk: CROSSxSDK, requireKeychainResume: (Int, Int) -> String?): String =
    sdk.resolveMigrationPinForCurrentActivity(requireKeychainResume)
