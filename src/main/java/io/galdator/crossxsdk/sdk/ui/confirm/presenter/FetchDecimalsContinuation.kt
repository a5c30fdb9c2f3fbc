/*
 * Holds the suspended state of TypedDataPresenter.fetchDecimals, namely the presenter, chain ID,
 * result and label, and resumes by calling fetchDecimals again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.galdator.crossxsdk.sdk.ui.confirm.presenter

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class FetchDecimalsContinuation(
    val presenter: TypedDataPresenter,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    @JvmField var presenterRef: TypedDataPresenter? = null
    @JvmField var chainId: String? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    /**
     * Follows the same resume steps: record the Result, set the sign bit of label, then re-enter
     * fetchDecimals with two null arguments.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return presenter.fetchDecimals(null, null, this)
    }
}
