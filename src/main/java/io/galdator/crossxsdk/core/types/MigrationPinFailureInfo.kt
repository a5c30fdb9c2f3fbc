/*
 * Reports the migration PIN lockout state after a failed attempt.
 */
package io.galdator.crossxsdk.core.types

data class MigrationPinFailureInfo(
    val permanent: Boolean,
    val lockExpiresAt: Long,
    val maxAttempts: Int,
    val remainingAttempts: Int,
) {
    /**
     * Locked when permanent, or when remaining attempts are zero or negative.
     */
    val isLocked: Boolean
        get() = permanent || remainingAttempts <= 0
}
