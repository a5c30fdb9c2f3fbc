/*
 * Tokens from a refresh response; refreshToken is null when the response carries none.
 */
package io.galdator.crossxsdk.core.utils

data class SocialRefreshTokens(
    val accessToken: String,
    val refreshToken: String?
)
