/*
 * Access and refresh token pair with an optional expiry timestamp.
 */
package io.galdator.crossxsdk.core.usecases

internal data class BackendTokens(
    val accessToken: String,
    val refreshToken: String,
    val expiresAt: Long?,
)
