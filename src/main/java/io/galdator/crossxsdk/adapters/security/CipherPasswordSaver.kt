/*
 * Encrypts the wallet password once with a given Cipher, stores it in the biometric vault's
 * storage and marks the stored entry as strong-crypto mode.
 */
package io.galdator.crossxsdk.adapters.security

import io.galdator.crossxsdk.core.usecases.BiometricPasswordSaver
import javax.crypto.Cipher

internal class CipherPasswordSaver(
    private val vault: BiometricPasswordManager,
    private val cipher: Cipher,
) : BiometricPasswordSaver {

    var saved = false

    override fun savePassword(password: String) {
        // One-shot: saved is set only after all writes, so a second call fails while a call that
        // threw part way leaves the save unmarked.
        check(!saved) { "Pending biometric save is already completed" }
        val normalizedPassword = password.trim()
        require(normalizedPassword.isNotEmpty()) { "Password must not be blank" }
        // The IV goes in front of the ciphertext in one stored blob, and any weak-mode
        // ciphertext is removed afterwards.
        val ciphertext = cipher.doFinal(normalizedPassword.encodeToByteArray())
        vault.storage.storeBytes(
            cipher.iv + ciphertext,
            "crossx_wallet_password_biometric_ciphertext",
        )
        vault.storage.removeValue("crossx_wallet_password_biometric_weak_ciphertext")
        vault.storage.storeBytes(
            "strong_crypto".encodeToByteArray(),
            "crossx_wallet_password_biometric_mode",
        )
        saved = true
    }
}
