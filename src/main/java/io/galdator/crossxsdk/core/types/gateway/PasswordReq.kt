/*
 * Serializable request carrying only a password, the index-free counterpart of PasswordIndexReq.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
internal data class PasswordReq (
    val password: String
)
