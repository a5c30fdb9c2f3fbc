/*
 * Decodes a response whose optional success flag stays null when the field is absent.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class WithdrawWalletResp(
    val success: Boolean? = null
)
