/*
 * Serializable body holding the current and new password; both fields are required.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class ChangePasswordReq(
    val password: String,
    val newPassword: String
)
