/*
 * Adapts a WalletHolder to a no-argument suspend function returning the result of its wallet's
 * execute().
 */
package io.galdator.crossxsdk.sdk

internal class ExecuteUseCaseReference(
    private val receiver: io.galdator.crossxsdk.core.usecases.WalletHolder,
) : suspend () -> Any? {
  public override suspend operator fun invoke(): Any? {
    return this.receiver.wallet.execute()
  }
}
