/*
 * Immutable pair of access and refresh tokens with an optional expiry.
 */
package io.galdator.crossxsdk.core.usecases

public data class BackendTokens public constructor(
    public val accessToken: String,
    public val refreshToken: String,
    public val expiresAt: Long?,
)
