package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

/**
 * Response to a send-transaction request.
 *
 * @property txHash transaction hash.
 * @property sponsored whether the gas was paid by a sponsor.
 */
@Serializable
data class SendTxResp(
    val txHash: String? = null,
    val sponsored: Boolean? = null,
)
