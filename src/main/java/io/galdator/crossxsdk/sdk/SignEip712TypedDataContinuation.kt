/*
 * Resumes a suspended call to the signTypedData overload that takes an Eip712TypedData:
 * invokeSuspend stores the awaited outcome, marks the label and calls that overload on sdk with
 * this continuation, returning its final value or the suspension marker.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.galdator.crossxsdk.sdk

import android.app.Activity
import io.galdator.crossxsdk.sdk.types.Eip712TypedData
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SignEip712TypedDataContinuation(@JvmField val sdk: CROSSxSDK, completion: Continuation<*>?) :
    ContinuationImpl(completion as Continuation<Any?>?) {
    /**
     * Holds Result.value from the latest resume, either the success value or the wrapped failure.
     */
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0
    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        this.result = `$result`.value
        // Sets the top bit only; label 1 becomes 0x80000001.
        this.label =
            this.label or Int.MIN_VALUE
        // Selects the Eip712TypedData overload.
        val function: suspend CROSSxSDK.(Activity, Eip712TypedData, String, String, String, String) -> Any? =
            CROSSxSDK::signTypedData
        // Re-enters the suspend function with this continuation; it resumes from the saved label.
        return (function as (CROSSxSDK, Activity?, Eip712TypedData?, String?, String?, String?, String?, Continuation<Any?>) -> Any?)(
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
