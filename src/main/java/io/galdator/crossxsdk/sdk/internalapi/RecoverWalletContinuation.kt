/*
 * Keeps the state of a suspended SdkInternalApi.recoverWallet call, with one input and the use
 * cases, and re-enters recoverWallet with itself when resumed.
 */
package io.galdator.crossxsdk.sdk.internalapi

import io.galdator.crossxsdk.sdk.WalletUseCases
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

private final class RecoverWalletContinuation(
    private val  receiver: SdkInternalApi,
    completion: Continuation<Any?>
) : ContinuationImpl(completion) {
    var input: String? = null
    var useCases: WalletUseCases? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = (this.label or Int.MIN_VALUE)
        // The input parameter is passed as null here, and this object carries the state into the
        // call.
        return this.receiver.recoverWallet(null, this)
    }
}
