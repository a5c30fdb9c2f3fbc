/*
 * Makes the SDK callable as a suspend function that passes its block straight to the
 * existing-wallet password resolver.
 */
package io.galdator.crossxsdk.sdk

internal class ExistingWalletPasswordLambda(
    private val sdk: CROSSxSDK
) : suspend (Function2<Any?, Any?, Any?>) -> Result<String?> {
    override suspend fun invoke(block: Function2<Any?, Any?, Any?>): Result<String?> {
        return sdk.resolveExistingWalletPasswordForCurrentActivity(block)
    }
}
