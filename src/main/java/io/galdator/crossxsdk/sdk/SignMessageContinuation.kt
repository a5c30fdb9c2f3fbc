/*
 * Resumes a suspended call to the six-argument signMessage overload by saving the awaited outcome,
 * flagging the label and re-invoking it on sdk with this continuation. Declaring every parameter
 * as Nothing lets any parameter types match, since a function taking any types is a subtype of one
 * taking Nothing, so the number of arguments alone picks the overload.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.galdator.crossxsdk.sdk

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SignMessageContinuation(@JvmField val sdk: CROSSxSDK, completion: Continuation<*>?) :
    ContinuationImpl(completion as Continuation<Any?>?) {
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0
    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        this.result = `$result`.value
        this.label =
            this.label or Int.MIN_VALUE
        // Selects the six-argument overload.
        val function: suspend CROSSxSDK.(Nothing, Nothing, Nothing, Nothing, Nothing, Nothing) -> Any? =
            CROSSxSDK::signMessage
        // Re-enters the suspend function with this continuation; it resumes from the saved label.
        return (function as (CROSSxSDK, Any?, Any?, Any?, Any?, Any?, Any?, Continuation<Any?>) -> Any?)(
            sdk,
            null,
            null,
            null,
            null,
            null,
            null,
            this
        )
    }
}
