/*
 * A zero-argument suspend function that asks the SDK to resolve a new wallet password.
 */
package io.galdator.crossxsdk.sdk

internal class NewWalletPasswordLambda2(
    private val sdk: CROSSxSDK
) : suspend () -> Result<Unit> {
    override suspend fun invoke(): Result<Unit> = sdk.resolveNewWalletPasswordForCurrentActivity()
}
