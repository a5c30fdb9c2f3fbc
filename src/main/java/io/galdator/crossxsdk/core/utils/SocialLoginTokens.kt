/*
 * Tokens from a login response; expiresAt is null when the response omits it.
 */
package io.galdator.crossxsdk.core.utils

data class SocialLoginTokens(
    val accessToken: String,
    val refreshToken: String,
    val expiresAt: Long?
)
