/*
 * Resumes a suspended signOut call, which takes only its continuation, by storing the outcome,
 * flagging the label and calling signOut on sdk with this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.galdator.crossxsdk.sdk

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SignOutContinuation(@JvmField val sdk: CROSSxSDK, completion: Continuation<*>?) :
    ContinuationImpl(completion as Continuation<Any?>?) {
    /**
     * Keeps Result.value, which is the success value or the wrapped failure from the awaited step.
     */
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0
    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        this.result = `$result`.value
        this.label =
            this.label or Int.MIN_VALUE
        // Re-enters the suspend function with this continuation; it resumes from the saved label.
        return (CROSSxSDK::signOut as (CROSSxSDK, Continuation<Any?>) -> Any?)(sdk, this)
    }
}
