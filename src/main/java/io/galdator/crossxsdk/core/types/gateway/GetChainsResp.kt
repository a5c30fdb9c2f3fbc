/*
 * Serializable reply with an optional ChainRpcInfo list, null when the field is absent.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class GetChainsResp(
    val chains: List<ChainRpcInfo>? = null
)
