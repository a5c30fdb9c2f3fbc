/*
 * Serializable gateway request carrying the password to verify; the field has no default, so it is
 * required.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
/**
 * Gateway 端请求：VerifyPasswordReq。
 */
data class VerifyPasswordReq(
    val password: String
)
