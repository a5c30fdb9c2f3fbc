package io.galdator.crossxsdk.core.types

/**
 * Signature result.
 */
data class SignatureResult(
    val signature: String,
    val address: String,
    val message: String,
    val networkId: NetworkId
)
