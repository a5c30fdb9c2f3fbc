/*
 * Keeps the state of a suspended SdkInternalApi.changePassword call, with two string inputs and
 * the use cases, and re-enters changePassword with itself once resumed.
 */
package io.galdator.crossxsdk.sdk.internalapi

import io.galdator.crossxsdk.sdk.WalletUseCases
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

private final class ChangePasswordContinuation(
    private val  receiver: SdkInternalApi,
    completion: Continuation<Any?>
) : ContinuationImpl(completion) {
    var firstInput: String? = null
    var secondInput: String? = null
    var useCases: WalletUseCases? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The low bits stay unchanged, so label 1 becomes -2147483647.
        this.label = (this.label or Int.MIN_VALUE)
        // Both string parameters are null on re-entry, so only this object carries state into the
        // call.
        return this.receiver.changePassword(null, null, this)
    }
}
