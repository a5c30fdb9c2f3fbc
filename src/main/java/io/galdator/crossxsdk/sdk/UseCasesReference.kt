/*
 * Adapts a WalletSdkCache to a plain () -> WalletUseCases that returns its useCases() on every
 * call.
 */
package io.galdator.crossxsdk.sdk

import io.galdator.crossxsdk.sdk.internal.WalletSdkCache

internal class UseCasesReference(
    private val receiver: WalletSdkCache,
) : Function0<WalletUseCases> {
  public override operator fun invoke(): WalletUseCases {
    return this.receiver.useCases()
  }
}
