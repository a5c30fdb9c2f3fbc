/*
 * Serializable response whose address and shareC decode to null when their keys are missing.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class CreateWalletResp(
    val address: String? = null,
    val shareC: String? = null
)
