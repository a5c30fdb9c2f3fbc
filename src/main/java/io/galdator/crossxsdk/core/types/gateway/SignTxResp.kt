/*
 * Serializable signing reply; signedTx and txHash default to null when absent.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class SignTxResp(
    val signedTx: String? = null,
    val txHash: String? = null,
)
