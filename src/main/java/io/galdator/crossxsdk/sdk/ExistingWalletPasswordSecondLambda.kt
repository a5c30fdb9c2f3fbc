/*
 * Same delegation as ExistingWalletPasswordLambda: the block goes unchanged to the SDK's
 * existing-wallet password resolver.
 */
package io.galdator.crossxsdk.sdk

internal class ExistingWalletPasswordSecondLambda(
    private val sdk: CROSSxSDK
) : suspend (Function2<Any?, Any?, Any?>) -> Result<String?> {
    override suspend fun invoke(block: Function2<Any?, Any?, Any?>): Result<String?> =
        sdk.resolveExistingWalletPasswordForCurrentActivity(block)
}
