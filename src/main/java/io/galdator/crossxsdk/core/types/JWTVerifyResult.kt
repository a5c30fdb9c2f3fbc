/*
 * Pairs a decoded payload with validity flags; signature verification defaults to false.
 */
package io.galdator.crossxsdk.core.types

data class JWTVerifyResult(
    val payload: JWTPayload,
    val valid: Boolean,
    val signatureVerified: Boolean = false
)
