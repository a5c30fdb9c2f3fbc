/*
 * Holds the same three token fields as BackendTokens, and prints itself under the BackendTokens
 * name so both types log identically.
 */
package io.galdator.crossxsdk.core.usecases

public data class BackendTokensCopy public constructor(
    public val accessToken: String,
    public val refreshToken: String,
    public val expiresAt: Long?,
) {
    // Renders the same way as BackendTokens.
    override fun toString(): String =
        "BackendTokens(accessToken=" + accessToken + ", refreshToken=" + refreshToken + ", expiresAt=" + expiresAt + ")"
}
