/*
 * A zero-argument suspend function that asks the SDK to resolve a new wallet password.
 */
package io.galdator.crossxsdk.sdk

internal class NewWalletPasswordLambda2(
    private val sdk: CROSSxSDK
) : suspend () -> String? {
    override suspend fun invoke(): String? = sdk.resolveNewWalletPasswordForCurrentActivity()
}
