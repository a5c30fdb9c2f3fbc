/*
 * Resumes a suspended call to the WalletUnsignedTransaction overload of
 * sendTransactionWithWaitForReceipt. invokeSuspend saves the outcome of the awaited step, marks
 * the label and calls the function again on sdk with this continuation, returning either its final
 * value or the suspension marker if it suspends again.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.galdator.crossxsdk.sdk

import android.app.Activity
import io.galdator.crossxsdk.sdk.types.WalletUnsignedTransaction
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SendWalletTransactionContinuation(@JvmField val sdk: CROSSxSDK, completion: Continuation<*>?) :
    ContinuationImpl(completion as Continuation<Any?>?) {
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0
    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        this.result = `$result`.value
        // Only the top bit changes: label 1 becomes 0x80000001.
        this.label =
            this.label or Int.MIN_VALUE
        // Selects the WalletUnsignedTransaction overload.
        val function: suspend CROSSxSDK.(Activity, WalletUnsignedTransaction, String, String, String, String, String, Long, Long) -> Any? =
            CROSSxSDK::sendTransactionWithWaitForReceipt
        // Re-enters the suspend function with this continuation; it resumes from the saved label.
        return (function as (CROSSxSDK, Activity?, WalletUnsignedTransaction?, String?, String?, String?, String?, String?, Long, Long, Continuation<Any?>) -> Any?)(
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
