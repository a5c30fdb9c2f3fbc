/*
 * Resumes a suspended call to the UnsignedTx overload of sendTransactionWithWaitForReceipt:
 * invokeSuspend records the awaited step's outcome, flags the label and calls that function again
 * with this object as its continuation. The file suppressions permit the internal ContinuationImpl
 * base, Result.value and the unchecked function-type casts.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.galdator.crossxsdk.sdk

import android.app.Activity
import io.galdator.crossxsdk.core.types.gateway.UnsignedTx
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Keeps sdk as the receiver for re-entry and hands the caller's completion to the base class.
 */
internal class SendTransactionWithReceiptContinuation(@JvmField val sdk: CROSSxSDK, completion: Continuation<*>?) :
    ContinuationImpl(completion as Continuation<Any?>?) {
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0
    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        this.result = `$result`.value
        // OR with Int.MIN_VALUE sets only the top bit, so label 2 becomes 0x80000002 and the step
        // number survives.
        this.label =
            this.label or Int.MIN_VALUE
        // Selects the UnsignedTx overload.
        val function: suspend CROSSxSDK.(Activity, UnsignedTx, String, String, String, String, String, Long, Long) -> Any? =
            CROSSxSDK::sendTransactionWithWaitForReceipt
        // Re-enters the suspend function with this continuation; it resumes from the saved label.
        return (function as (CROSSxSDK, Activity?, UnsignedTx?, String?, String?, String?, String?, String?, Long, Long, Continuation<Any?>) -> Any?)(
            sdk,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            0L,
            0L,
            this
        )
    }
}
