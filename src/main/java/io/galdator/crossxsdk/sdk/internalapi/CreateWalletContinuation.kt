/*
 * Keeps the state of a suspended SdkInternalApi.createWallet call, including an input, a pending
 * value and the use cases, and re-enters createWallet with itself when resumed.
 */
package io.galdator.crossxsdk.sdk.internalapi

import io.galdator.crossxsdk.sdk.WalletUseCases
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

private final class CreateWalletContinuation(
    private val  receiver: SdkInternalApi,
    completion: Continuation<Any?>
) : ContinuationImpl(completion) {
    var saved: Any? = null
    var input: String? = null
    var pendingValue: Any? = null
    var useCases: WalletUseCases? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the sign bit and leaves the low bits intact, so label 3 becomes -2147483645.
        this.label = (this.label or Int.MIN_VALUE)
        // Both leading arguments are null on re-entry, so this object supplies the state.
        return this.receiver.createWallet(null, null, this)
    }
}
