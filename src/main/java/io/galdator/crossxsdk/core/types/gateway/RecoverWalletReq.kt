/*
 * Serializable request with one required shareC string; decoding fails without it.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class RecoverWalletReq(
    val shareC: String,
)
