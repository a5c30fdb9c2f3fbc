/*
 * Resumes a suspended signInAgain call, which takes nothing besides its continuation, so re-entry
 * passes only sdk and this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.galdator.crossxsdk.sdk

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SignInAgainContinuation(@JvmField val sdk: CROSSxSDK, completion: Continuation<*>?) :
    ContinuationImpl(completion as Continuation<Any?>?) {
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0
    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        this.result = `$result`.value
        // Setting the sign bit leaves the step in the low bits: label 3 becomes 0x80000003.
        this.label =
            this.label or Int.MIN_VALUE
        // Re-enters the suspend function with this continuation; it resumes from the saved label.
        return (CROSSxSDK::signInAgain as (CROSSxSDK, Continuation<Any?>) -> Any?)(sdk, this)
    }
}
