/*
 * Exposes the context's token refresh service as a suspend function that takes the refresh reason.
 */
package io.galdator.crossxsdk.sdk.internalapi

private final class TokenRefreshLambda(private val  context: CrossxSdkContext) {
    public suspend operator fun invoke(reason: String): Any? {
        return this.context.tokenRefreshService.refresh(reason)
    }
}
