/*
 * An EVM transaction before signing, as the wallet gateway takes it in prepare, sign and send
 * requests: hex-quantity strings, with unset fields left out of the JSON.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class UnsignedTx(
    val chainId: String? = null,
    val from: String,
    val to: String? = null,
    val value: String? = null,
    val data: String? = null,
    val nonce: String? = null,
    val gasLimit: String? = null,
    val gasPrice: String? = null,
    val maxFeePerGas: String? = null,
    val maxPriorityFeePerGas: String? = null,
)
