/*
 * Resumes a suspended setBiometricEnabled call by saving the awaited outcome, flagging the label
 * and re-invoking setBiometricEnabled on sdk with this continuation, returning its final value or
 * the suspension marker.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.galdator.crossxsdk.sdk

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SetBiometricEnabledContinuation(@JvmField val sdk: CROSSxSDK, completion: Continuation<*>?) :
    ContinuationImpl(completion as Continuation<Any?>?) {
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0
    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        this.result = `$result`.value
        // OR with Int.MIN_VALUE sets only the top bit; label 1 becomes 0x80000001.
        this.label =
            this.label or Int.MIN_VALUE
        // Re-enters the suspend function with this continuation; it resumes from the saved label.
        return (CROSSxSDK::setBiometricEnabled as (CROSSxSDK, Boolean, Continuation<Any?>) -> Any?)(sdk, false, this)
    }
}
