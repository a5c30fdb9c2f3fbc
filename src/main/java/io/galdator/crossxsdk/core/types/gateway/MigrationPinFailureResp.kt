/*
 * Decodes a gateway reply about a failed PIN attempt; any field missing from the reply falls back
 * to false or zero.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class MigrationPinFailureResp(
    val permanent: Boolean = false,
    val lockExpiresAt: Long = 0L,
    val maxAttempts: Int = 0,
    val remainingAttempts: Int = 0,
)
