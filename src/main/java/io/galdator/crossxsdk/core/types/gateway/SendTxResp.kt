package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

/**
 * Response to a send-transaction request.
 *
 * @property txHash transaction hash.
 */
@Serializable
data class SendTxResp(
    val txHash: String? = null
)
