/*
 * Serializable change-password result whose success flag is null when the field is omitted.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class ChangePasswordResp(
    val success: Boolean? = null
)
