/*
 * Holds a confirmation string and a password for kotlinx.serialization to encode; both fields are
 * required.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
internal data class WithdrawWalletReq(
    val confirmation: String,
    val password: String,
)
