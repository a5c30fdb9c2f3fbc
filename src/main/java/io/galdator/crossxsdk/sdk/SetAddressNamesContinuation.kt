/*
 * Resumes a suspended setAddressNames call: invokeSuspend stores the step's outcome, sets the
 * label's sign bit and calls setAddressNames on sdk again with this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.galdator.crossxsdk.sdk

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SetAddressNamesContinuation(@JvmField val sdk: CROSSxSDK, completion: Continuation<*>?) :
    ContinuationImpl(completion as Continuation<Any?>?) {
    /**
     * Holds Result.value from the latest resume, which is the success value or the wrapped
     * failure.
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
        return (CROSSxSDK::setAddressNames as (CROSSxSDK, Any?, Continuation<Any?>) -> Any?)(sdk, null, this)
    }
}
