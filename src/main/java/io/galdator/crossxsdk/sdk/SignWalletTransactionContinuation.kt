/*
 * Resumes a suspended call to the WalletUnsignedTransaction overload of signTransaction by storing
 * the awaited outcome, marking the label and re-invoking that overload on sdk with this
 * continuation. The typed reference is needed because signTransaction has several overloads; the
 * cast then exposes the trailing Continuation parameter.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.galdator.crossxsdk.sdk

import android.app.Activity
import io.galdator.crossxsdk.sdk.types.WalletUnsignedTransaction
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Passes the caller's completion to the base class and keeps sdk for re-entry.
 */
internal class SignWalletTransactionContinuation(@JvmField val sdk: CROSSxSDK, completion: Continuation<*>?) :
    ContinuationImpl(completion as Continuation<Any?>?) {
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0
    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        this.result = `$result`.value
        this.label =
            this.label or Int.MIN_VALUE
        // Selects the WalletUnsignedTransaction overload.
        val function: suspend CROSSxSDK.(Activity, WalletUnsignedTransaction, String, String, String, String, String) -> Any? =
            CROSSxSDK::signTransaction
        // Re-enters the suspend function with this continuation; it resumes from the saved label.
        return (function as (CROSSxSDK, Activity?, WalletUnsignedTransaction?, String?, String?, String?, String?, String?, Continuation<Any?>) -> Any?)(
            sdk, null, null, null, null, null, null, null, this)
    }
}
