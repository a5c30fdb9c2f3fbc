/*
 * Forwards the block to the SDK's migration PIN resolver; the Result carries only success or
 * failure.
 */
package io.galdator.crossxsdk.sdk

internal class MigrationPinLambda2(
    private val sdk: CROSSxSDK
) : suspend (Function2<Any?, Any?, Any?>) -> Result<Unit> {
    override suspend fun invoke(block: Function2<Any?, Any?, Any?>): Result<Unit> =
        sdk.resolveMigrationPinForCurrentActivity(block)
}
