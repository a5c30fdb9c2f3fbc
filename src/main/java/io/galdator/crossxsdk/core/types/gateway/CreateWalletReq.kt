/*
 * Serializable request body holding a password, with ignoreBackup defaulting to true.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class CreateWalletReq(
    val password: String,
    val ignoreBackup: Boolean = true
)
