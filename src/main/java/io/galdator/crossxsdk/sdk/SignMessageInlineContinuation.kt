/*
 * Resumes a suspended call to the two-argument signMessage overload: invokeSuspend stores the
 * outcome, sets the label's sign bit and calls that overload on sdk again with this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.galdator.crossxsdk.sdk

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SignMessageInlineContinuation(@JvmField val sdk: CROSSxSDK, completion: Continuation<*>?) :
    ContinuationImpl(completion as Continuation<Any?>?) {
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0
    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        this.result = `$result`.value
        // OR with Int.MIN_VALUE keeps the step in the low bits; label 2 becomes 0x80000002.
        this.label =
            this.label or Int.MIN_VALUE
        // Selects the two-argument overload.
        val function: suspend CROSSxSDK.(Nothing, Nothing) -> Any? = CROSSxSDK::signMessage
        // Re-enters the suspend function with this continuation; it resumes from the saved label.
        return (function as (CROSSxSDK, Any?, Any?, Continuation<Any?>) -> Any?)(sdk, null, null, this)
    }
}
