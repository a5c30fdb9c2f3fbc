/*
 * Serializable request carrying sub and recoveryPin; both are required and non-null.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class VerifyPinReq(
    val sub: String,
    val recoveryPin: String
)
