/*
 * Decodes a gateway reply carrying an optional address, which stays null when the field is absent.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class MigrateWalletResp(
    val address: String? = null,
    val shareC: String? = null,
)
