/*
 * Wraps an SDK as a suspend (Boolean) -> Unit that passes the flag to its context's
 * walletPasswordManager.setBiometricEnabled.
 */
package io.galdator.crossxsdk.sdk

internal class SetBiometricLambda(sdk: io.galdator.crossxsdk.sdk.CROSSxSDK) : suspend (
    kotlin.Boolean
) -> Unit{
  private val `$sdk`: io.galdator.crossxsdk.sdk.CROSSxSDK = sdk

  public override suspend operator fun invoke(enabled: kotlin.Boolean) {
    this.`$sdk`.context.walletPasswordManager.setBiometricEnabled(enabled)
  }
}
