/*
 * Resumes a suspended call to the signTypedData overload that takes the typed data as a String,
 * saving the awaited outcome, flagging the label and calling that overload on sdk again with this
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.galdator.crossxsdk.sdk

import android.app.Activity
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SignTypedDataContinuation(@JvmField val sdk: CROSSxSDK, completion: Continuation<*>?) :
    ContinuationImpl(completion as Continuation<Any?>?) {
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0
    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        this.result = `$result`.value
        // OR with Int.MIN_VALUE sets only the top bit, so label 2 becomes 0x80000002 and the step
        // is kept.
        this.label =
            this.label or Int.MIN_VALUE
        // Selects the String typed-data overload.
        val function: suspend CROSSxSDK.(Activity, String, String, String, String, String) -> Any? =
            CROSSxSDK::signTypedData
        // Re-enters the suspend function with this continuation; it resumes from the saved label.
        return (function as (CROSSxSDK, Activity?, String?, String?, String?, String?, String?, Continuation<Any?>) -> Any?)(
            sdk, null, null, null, null, null, null, this)
    }
}
