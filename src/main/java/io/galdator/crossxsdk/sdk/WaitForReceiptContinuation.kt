/*
 * Resumes a suspended waitForTxAndGetReceipt call: invokeSuspend stores the awaited outcome, flags
 * the label and calls waitForTxAndGetReceipt on sdk again with this continuation, returning its
 * final value or the suspension marker.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.galdator.crossxsdk.sdk

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class WaitForReceiptContinuation(@JvmField val sdk: CROSSxSDK, completion: Continuation<*>?) :
    ContinuationImpl(completion as Continuation<Any?>?) {
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0
    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        this.result = `$result`.value
        // Only the top bit is added; label 1 becomes 0x80000001.
        this.label =
            this.label or Int.MIN_VALUE
        // Re-enters the suspend function with this continuation; it resumes from the saved label.
        return (CROSSxSDK::waitForTxAndGetReceipt as (CROSSxSDK, Any?, Any?, Long, Long, Continuation<Any?>) -> Any?)(
            sdk, null, null, 0L, 0L, this)
    }
}
