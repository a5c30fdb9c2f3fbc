/*
 * Chooses the first key in a set that fits a JWS header and converts it to a public key. Keys
 * whose conversion throws are skipped.
 */
package io.galdator.crossxsdk.adapters.crypto

import java.security.PublicKey

internal data class JwkSet(val keys: ArrayList<Jwk>) {

    /**
     * The lazy sequence stops at the first key that converts, so later keys are never decoded.
     */
    fun findPublicKey(header: JwsHeader): PublicKey? = keys.asSequence()
            .filter { key -> matchesHeader(header, key) }
            .mapNotNull { key -> key.toPublicKeyOrNull() }
            .firstOrNull()

    private fun Jwk.toPublicKeyOrNull(): PublicKey? = runCatching { toPublicKey() }.getOrNull()

    private companion object {
        // A missing key alg or header kid matches anything. alg is compared ignoring case, and kid
        // must match exactly.
        fun matchesHeader(header: JwsHeader, key: Jwk): Boolean {
            val keyAlgorithm = key.alg
            if (keyAlgorithm != null && !keyAlgorithm.equals(header.alg, ignoreCase = true)) {
                return false
            }
            val headerKid = header.kid
            if (headerKid != null && key.kid != headerKid) {
                return false
            }
            return true
        }
    }
}
