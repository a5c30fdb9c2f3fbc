/*
 * Carries an authentication outcome; the optional fields default to null.
 */
package io.galdator.crossxsdk.core.types

data class AuthResult(
    val success: Boolean,
    val walletAddress: String? = null,
    val user: UserInfo? = null,
    val needsMigration: Boolean? = null
)
