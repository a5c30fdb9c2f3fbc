/*
 * Serializable reply whose uuid and expiresAt default to null when absent.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class PrepareResp(
    val uuid: String? = null,
    val expiresAt: String? = null,
)
