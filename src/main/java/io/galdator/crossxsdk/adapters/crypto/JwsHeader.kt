/*
 * Holds the two header fields that JwkSet uses to pick a verification key.
 */
package io.galdator.crossxsdk.adapters.crypto

internal data class JwsHeader(
    val alg: String,
    val kid: String?,
)
