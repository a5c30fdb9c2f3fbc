/*
 * Serializable password lock status with attempt counts, lock expiry and a permanent flag; fields
 * missing from the input decode as zero or false.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class PasswordStatusResp(
    val lockExpiresAt: Long = 0L,
    val maxAttempts: Int = 0,
    val permanent: Boolean = false,
    val remainingAttempts: Int = 0,
)
