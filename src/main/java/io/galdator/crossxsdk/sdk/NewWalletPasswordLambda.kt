/*
 * Asks the SDK for a new wallet password, which may be null.
 */
package io.galdator.crossxsdk.sdk

internal suspend fun newWalletPasswordLambda(sdk: CROSSxSDK): String? =
    sdk.resolveNewWalletPasswordForCurrentActivity()
