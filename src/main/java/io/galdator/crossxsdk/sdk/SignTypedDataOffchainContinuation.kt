/*
 * Resumes a suspended call to the String typed-data overload of signTypedDataOffchain by saving
 * the awaited outcome, setting the label's sign bit and calling that overload on sdk again with
 * this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.galdator.crossxsdk.sdk

import android.app.Activity
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SignTypedDataOffchainContinuation(@JvmField val sdk: CROSSxSDK, completion: Continuation<*>?) :
    ContinuationImpl(completion as Continuation<Any?>?) {
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0
    /**
     * Returns what the re-entered call returns: its final value, or the suspension marker if it
     * suspends again.
     */
    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        this.result = `$result`.value
        this.label =
            this.label or Int.MIN_VALUE
        // Selects the String typed-data overload.
        val function: suspend CROSSxSDK.(Activity, String, String, String, String) -> Any? =
            CROSSxSDK::signTypedDataOffchain
        // Re-enters the suspend function with this continuation; it resumes from the saved label.
        return (function as (CROSSxSDK, Activity?, String?, String?, String?, String?, Continuation<Any?>) -> Any?)(
            sdk, null, null, null, null, null, this)
    }
}
