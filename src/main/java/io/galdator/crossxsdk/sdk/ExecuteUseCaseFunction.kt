/*
 * Invoking it calls execute() on the holder's wallet, read afresh each time, and returns that
 * value.
 */
package io.galdator.crossxsdk.sdk

import io.galdator.crossxsdk.core.usecases.WalletHolder

internal class ExecuteUseCaseFunction(private val receiver: WalletHolder) : suspend () -> Any? {
  override suspend operator fun invoke(): Any? {
    return this.receiver.wallet.execute()
  }
}
