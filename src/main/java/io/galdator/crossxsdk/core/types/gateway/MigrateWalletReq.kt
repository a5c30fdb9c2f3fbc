/*
 * Serializable request body whose three string fields have no defaults, so each one must be
 * present.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class MigrateWalletReq(
    val recoveryPin: String,
    val sub: String,
    val password: String,
)
