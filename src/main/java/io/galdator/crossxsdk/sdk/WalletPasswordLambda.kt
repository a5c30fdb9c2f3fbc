/*
 * Stores the given password through the SDK context's wallet password manager.
 */
package io.galdator.crossxsdk.sdk

internal suspend fun walletPasswordLambda(sdk: CROSSxSDK, password: String) {
    sdk.context.walletPasswordManager.persistPassword(password)
}
