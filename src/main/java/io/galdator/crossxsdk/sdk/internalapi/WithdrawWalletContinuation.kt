/*
 * Keeps the state of a suspended SdkInternalApi.withdrawWallet call, with two inputs and the use
 * cases, and re-enters withdrawWallet with itself once resumed.
 */
package io.galdator.crossxsdk.sdk.internalapi

import io.galdator.crossxsdk.sdk.WalletUseCases
import kotlin.coroutines.jvm.internal.ContinuationImpl

private final class WithdrawWalletContinuation(
    private val  receiver: SdkInternalApi,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    var firstInput: String? = null
    var secondInput: String? = null
    var useCases: WalletUseCases? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = (this.label or Int.MIN_VALUE)
        // Both leading arguments are null, so this object carries the state into the call.
        return this.receiver.withdrawWallet(null, null, this)
    }
}
