/*
 * Resumes a suspended call to the Eip712TypedData overload of signTypedDataOffchain: the awaited
 * outcome is stored, the label gets its sign bit and the overload is called on sdk again with this
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.galdator.crossxsdk.sdk

import android.app.Activity
import io.galdator.crossxsdk.sdk.types.Eip712TypedData
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Keeps sdk as the receiver for re-entry and gives the caller's completion to ContinuationImpl.
 */
internal class SignEip712TypedDataOffchainContinuation(@JvmField val sdk: CROSSxSDK, completion: Continuation<*>?) :
    ContinuationImpl(completion as Continuation<Any?>?) {
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0
    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        this.result = `$result`.value
        // Top bit only; label 2 becomes 0x80000002.
        this.label =
            this.label or Int.MIN_VALUE
        // Selects the Eip712TypedData overload.
        val function: suspend CROSSxSDK.(Activity, Eip712TypedData, String, String, String) -> Any? =
            CROSSxSDK::signTypedDataOffchain
        // Re-enters the suspend function with this continuation; it resumes from the saved label.
        return (function as (CROSSxSDK, Activity?, Eip712TypedData?, String?, String?, String?, Continuation<Any?>) -> Any?)(
            sdk,
            null,
            null,
            null,
            null,
            null,
            this
        )
    }
}
