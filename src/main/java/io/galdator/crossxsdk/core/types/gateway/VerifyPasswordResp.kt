/*
 * Serializable reply to password verification; validity and password status both stay null when
 * the payload omits them.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
/**
 * Gateway 端响应：VerifyPasswordResp。
 */
data class VerifyPasswordResp(
    val valid: Boolean? = null,
    val passwordStatus: PasswordStatusResp? = null
)
