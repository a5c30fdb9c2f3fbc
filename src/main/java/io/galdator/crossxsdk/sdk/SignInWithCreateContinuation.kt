/*
 * Resumes a suspended signInWithCreate call: the awaited step's outcome is stored in result, the
 * label gets its sign bit, and signInWithCreate is called again on sdk with this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.galdator.crossxsdk.sdk

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SignInWithCreateContinuation(@JvmField val sdk: CROSSxSDK, completion: Continuation<*>?) :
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
        return (CROSSxSDK::signInWithCreate as (CROSSxSDK, Any?, Continuation<Any?>) -> Any?)(sdk, null, this)
    }
}
