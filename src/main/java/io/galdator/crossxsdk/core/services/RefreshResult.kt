package io.galdator.crossxsdk.core.services

/**
 * Result of token refresh operation.
 */
public data class RefreshResult(
    public val accessToken: String,
    public val refreshToken: String?,
    public val expiresAt: Long?
)
