/*
 * Serializable pairing of a chain id and RPC URL, both null when absent.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class ChainRpcInfo(
    val chainId: String? = null,
    val rpcUrl: String? = null
)
