/*
 * Holds the state of a suspended CrossxSdkContext.resume call and passes itself back into that
 * method when the awaited work completes.
 */
package io.galdator.crossxsdk.sdk.internalapi

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

private final class ResumeContinuation(
    private val  receiver: CrossxSdkContext,
    completion: Continuation<Any?>
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the sign bit and keeps the low bits. For example, label 1 becomes -2147483647.
        this.label = (this.label or Int.MIN_VALUE)
        return this.receiver.resume(this)
    }
}
