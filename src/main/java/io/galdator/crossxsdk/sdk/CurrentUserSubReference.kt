/*
 * Wraps an SDK as a suspend () -> String returning its getCurrentUserSub() on each call.
 */
package io.galdator.crossxsdk.sdk

internal class CurrentUserSubReference(
    private val receiver: io.galdator.crossxsdk.sdk.CROSSxSDK,
) : suspend () -> String {
  public override suspend operator fun invoke(): String {
    return this.receiver.getCurrentUserSub()
  }
}
