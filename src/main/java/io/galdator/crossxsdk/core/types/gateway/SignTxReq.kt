/*
 * Serializable request pairing a password and uuid with the unsigned transaction to sign.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class SignTxReq(
    val password: String,
    val uuid: String,
    val unsignedTx: UnsignedTx
)
