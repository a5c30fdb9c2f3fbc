/*
 * Suspend function object that asks the context for the current user's sub, which may be null.
 */
package io.galdator.crossxsdk.sdk.internalapi

private final class CurrentUserSubReference(private val  receiver: CrossxSdkContext) {
    public suspend operator fun invoke(): String? {
        return this.receiver.getCurrentUserSub()
    }
}
