/*
 * Resumes a suspended call to the UnsignedTx overload of signTransaction: invokeSuspend saves the
 * awaited outcome, marks the label and calls that overload on sdk again with this continuation.
 * The cast to a plain function type ending in Continuation lets the suspend reference be called
 * from the non-suspend invokeSuspend.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.galdator.crossxsdk.sdk

import android.app.Activity
import io.galdator.crossxsdk.core.types.gateway.UnsignedTx
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SignTransactionContinuation(@JvmField val sdk: CROSSxSDK, completion: Continuation<*>?) :
    ContinuationImpl(completion as Continuation<Any?>?) {
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0
    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        this.result = `$result`.value
        // Top bit added only; label 1 becomes 0x80000001.
        this.label =
            this.label or Int.MIN_VALUE
        // Selects the UnsignedTx overload.
        val function: suspend CROSSxSDK.(Activity, UnsignedTx, String, String, String, String, String) -> Any? =
            CROSSxSDK::signTransaction
        // Re-enters the suspend function with this continuation; it resumes from the saved label.
        return (function as (CROSSxSDK, Activity?, UnsignedTx?, String?, String?, String?, String?, String?, Continuation<Any?>) -> Any?)(
            sdk, null, null, null, null, null, null, null, this)
    }
}
