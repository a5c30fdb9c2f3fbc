/*
 * Holds the values parsed from an OAuth callback and chooses the single token to send for a
 * Firebase exchange. The choice tries the values in a provider-dependent order and skips blank
 * ones, and exchangeToken runs that choice with the stored provider.
 */
package io.galdator.crossxsdk.core.types

/**
 * Parsed data from an OAuth authorization callback.
 *
 * **email / sub** are optional context and are not used when picking the exchange token.
 */
data class OAuthCallbackResult(
    /** Provider identifier; default hint for [resolveFirebaseExchangeToken]. */
    val provider: String? = null,
    /** One-time authorization code. */
    val authCode: String? = null,
    /** OAuth access_token when the provider returned one. */
    val accessToken: String? = null,
    /** OpenID Connect ID token. */
    val idToken: String? = null,
    /** Email when present in the callback. */
    val email: String? = null,
    /** Subject / user id when present in the callback. */
    val sub: String? = null,
    val state: String? = null
) {
    /**
     * Best Firebase exchange token for this callback:
     * Apple: access_token → id_token → code; other providers: code → id_token → access_token.
     */
    val exchangeToken: String?
        get() = resolveFirebaseExchangeToken()

    /**
     * Resolve which value should be sent for a Firebase token exchange.
     *
     * @param providerHint `"apple"`, `"google.com"`, etc.; defaults to [provider].
     */
    fun resolveFirebaseExchangeToken(providerHint: String? = provider): String? {
        // Trimming and lowercasing lets " Apple.com" or "APPLE" reach the Apple branch, while a
        // null hint falls to the default order.
        val hint = providerHint?.trim()?.lowercase()
        // Example: with provider "apple", accessToken "  " and idToken " abc ", the result is
        // "abc" because blank values are skipped and the chosen one is trimmed; if all three are
        // blank or null, null is returned.
        return when (hint) {
            "apple", "apple.com" -> accessToken?.takeIfNotBlank()
                ?: idToken?.takeIfNotBlank()
                ?: authCode?.takeIfNotBlank()
            else -> authCode?.takeIfNotBlank()
                ?: idToken?.takeIfNotBlank()
                ?: accessToken?.takeIfNotBlank()
        }
    }

    /**
     * Private, so the blank-skipping helper is usable only inside this class.
     */
    companion object {
        /** Trimmed value, or null when nothing is left after trimming. */
        private fun String.takeIfNotBlank(): String? = trim().takeIf { it.isNotEmpty() }
    }
}
