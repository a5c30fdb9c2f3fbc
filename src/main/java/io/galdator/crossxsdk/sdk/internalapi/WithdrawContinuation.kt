/*
 * Keeps the state of a suspended CrossxSdkContext.withdrawWallet call between suspensions and
 * hands itself back to that method when resumed.
 */
package io.galdator.crossxsdk.sdk.internalapi

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

private final class WithdrawContinuation(
    private val  receiver: CrossxSdkContext,
    completion: Continuation<Any?>
) : ContinuationImpl(completion) {
    var saved: Any? = null
    var confirmation: String? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The low bits stay unchanged, so label 2 becomes -2147483646.
        this.label = (this.label or Int.MIN_VALUE)
        // The first argument is null on re-entry, so only this object carries state into the call.
        return this.receiver.withdrawWallet(null, this)
    }
}
