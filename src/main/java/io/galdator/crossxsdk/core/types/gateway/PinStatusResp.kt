/*
 * Serializable PIN lock status with attempt counts and lock expiry but no permanent flag; missing
 * fields decode as zero.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class PinStatusResp(
    val lockExpiresAt: Long = 0L,
    val maxAttempts: Int = 0,
    val remainingAttempts: Int = 0,
)
