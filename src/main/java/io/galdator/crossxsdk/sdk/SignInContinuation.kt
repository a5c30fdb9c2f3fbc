/*
 * Resumes a suspended signIn call: invokeSuspend records the step's outcome, flags the label and
 * calls signIn on sdk again with itself as continuation, returning its value or the suspension
 * marker.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.galdator.crossxsdk.sdk

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Passes the caller's completion to ContinuationImpl after an unchecked cast.
 */
internal class SignInContinuation(@JvmField val sdk: CROSSxSDK, completion: Continuation<*>?) :
    ContinuationImpl(completion as Continuation<Any?>?) {
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0
    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        this.result = `$result`.value
        this.label =
            this.label or Int.MIN_VALUE
        // Re-enters the suspend function with this continuation; it resumes from the saved label.
        return (CROSSxSDK::signIn as (CROSSxSDK, Any?, Continuation<Any?>) -> Any?)(sdk, null, this)
    }
}
