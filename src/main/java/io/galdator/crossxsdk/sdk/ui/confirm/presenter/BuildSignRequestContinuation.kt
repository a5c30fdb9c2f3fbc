/*
 * Holds the suspended state of TypedDataPresenter.buildSignRequest. That state is a field per
 * value it works with (chain, address, amount, fee data, symbol, parties, hash and memo), plus a
 * result slot and a label. On resume it calls buildSignRequest again with itself as the
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.galdator.crossxsdk.sdk.ui.confirm.presenter

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.serialization.json.JsonElement

class BuildSignRequestContinuation(
    val presenter: TypedDataPresenter,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    @JvmField var presenterRef: TypedDataPresenter? = null
    @JvmField var chainId: String? = null
    @JvmField var address: String? = null
    @JvmField var amount: String? = null
    @JvmField var feeData: JsonElement? = null
    @JvmField var symbol: String? = null
    @JvmField var recipient: String? = null
    @JvmField var sender: String? = null
    @JvmField var hash: String? = null
    @JvmField var memo: String? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    /**
     * Stores the raw Result and sets the sign bit of label while keeping its low bits, then
     * re-enters buildSignRequest. The ten null arguments carry nothing, so the resumed call can
     * only get its state from this object.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return presenter.buildSignRequest(null, null, null, null, null, null, null, null, null, null, this)
    }
}
