/*
 * Keeps the wallet password in one of two places: as a plain entry in an encrypted preferences
 * store, or wrapped by the biometric password manager. A boolean flag in the settings store
 * decides which place is read. Every read first checks isBiometricEnabled, then reads the plain
 * entry or unlocks the secure store. Writes update the chosen store first and then the flag, so
 * the flag only changes once the password is in place. Keying with biometrics needs the secure
 * store and a device that supports strong biometrics; without either, the code throws or falls
 * back to plain storage.
 */
package io.galdator.crossxsdk.core.usecases

import androidx.biometric.BiometricManager
import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.adapters.security.BiometricMode
import io.galdator.crossxsdk.adapters.security.BiometricPasswordManager
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.utils.ResourceMessages
import io.galdator.crossxsdk.sdk.internal.RequireNonBlankString

/**
 * Manages wallet password storage and retrieval, including biometric settings persistence.
 */
internal class PasswordManager(
    val plainStore: PasswordStoreUseCase,
    val secureStore: BiometricPasswordManager?,
    val settings: BiometricPreference
) {
    /**
     * Preference key for the plain entry. It is removed whenever the password is keyed
     * biometrically, so the password is not left in both places.
     */
    private val plainKey = "crossx_wallet_password"
    fun biometricUnavailableError(): CROSSxError.AuthFailed =
        CROSSxError.AuthFailed(ResourceMessages.formatMessage(R.string.crossx_biometric_unavailable))

    /**
     * Trims the decoded bytes, so " pw\n" gives "pw". A missing entry or one that is only
     * whitespace gives null.
     */
    private fun readPlainPassword(): String? {
        val storage = plainStore.storage
        return storage.loadBytes(plainKey)?.decodeToString()
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
    }

    /**
     * Only the strong biometric class counts. Any other canAuthenticate result, such as no
     * enrolled biometrics, returns null, which callers treat as unavailable.
     */
    private fun strongModeOrNull(mgr: BiometricPasswordManager): BiometricMode? {
        val biometricManager = BiometricManager.from(mgr.applicationContext)
        val canAuth = biometricManager.canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_STRONG
        )
        return if (canAuth == BiometricManager.BIOMETRIC_SUCCESS) {
            BiometricMode.StrongCrypto
        } else {
            null
        }
    }

    /**
     * A key invalidated by a change of enrolled biometrics never gives the password back: its
     * material is cleared and the flag turned off before the error goes on to the caller.
     */
    private suspend fun unlockSecure(mgr: BiometricPasswordManager): String? = try {
        mgr.unlockByStoredMode()
    } catch (e: CROSSxError.BiometricInvalidated) {
        mgr.clearStoredCredentials()
        settings.setBiometricEnabled(false)
        throw e
    }

    /**
     * Reads the raw flag bytes directly. Only the text "true" counts, ignoring case and
     * surrounding whitespace: " TRUE " is true, while a missing value or "1" is false.
     */
    val isBiometricEnabled: Boolean
        get() = run {
            val storage = settings.storage
            val raw = storage.loadBytes("crossx_wallet_password_biometric_enabled")?.decodeToString()
            raw?.trim()?.equals("true", ignoreCase = true) == true
        }

    /**
     * When enabling: requires a valid plain password in storage; clears plain entry after keying.
     * When disabling: decrypts with current mode and stores password as plain text.
     */
    suspend fun setBiometricEnabled(enabled: Boolean) {
        // Without a secure store this throws even when the flag already matches the request.
        val mgr = secureStore ?: throw biometricUnavailableError()
        if (isBiometricEnabled == enabled) return

        if (enabled) {
            if (strongModeOrNull(mgr) == null) {
                throw biometricUnavailableError()
            }
            val pw = readPlainPassword()
                ?: throw CROSSxError.WalletPasswordRequired
            // If keying throws here, the plain entry and the flag stay untouched, so the password
            // can still be read from the plain store.
            mgr.enableBiometric(pw)
            // Only clear plain password after biometric has been successfully keyed.
            plainStore.storage.removeValue(plainKey)
            settings.setBiometricEnabled(true)
            return
        }

        // Disable biometric protection: move current password back to plain storage.
        val pw = unlockSecure(mgr)?.trim()
        // When the unlock gives null or blank, nothing is written to plain storage, but the
        // credentials are still cleared and the flag is turned off.
        if (!pw.isNullOrEmpty()) {
            plainStore.storePassword(pw)
        }
        mgr.clearStoredCredentials()
        settings.setBiometricEnabled(false)
    }

    /**
     * Returns stored password according to current biometric mode.
     * Throws when no password exists.
     */
    suspend fun getStoredPassword(): String {
        val pw = if (!isBiometricEnabled) {
            readPlainPassword()
        } else {
            val mgr = secureStore ?: throw biometricUnavailableError()
            unlockSecure(mgr)
        }
        return pw ?: throw CROSSxError.WalletPasswordRequired
    }

    /** Persists or replaces the stored wallet password. */
    suspend fun persistPassword(password: String) {
        val trimmed = password.trim()
        if (trimmed.isEmpty()) return
        // Without a secure store the password is not persisted at all.
        val mgr = secureStore ?: return
        // With no strong biometrics, the password goes to plain storage and the flag is cleared,
        // whatever the flag was before.
        if (strongModeOrNull(mgr) == null) {
            plainStore.storePassword(trimmed)
            mgr.clearStoredCredentials()
            settings.setBiometricEnabled(false)
            return
        }
        // Clear existing wrapped password before keying the new one.
        mgr.clearStoredCredentials()
        // Any throwable from keying triggers the plain fallback below.
        try {
            mgr.enableBiometric(trimmed)
            plainStore.storage.removeValue(plainKey)
            settings.setBiometricEnabled(true)
        } catch (_: Throwable) {
            // Fall back to plain storage when biometric keying fails.
            plainStore.storePassword(trimmed)
            mgr.clearStoredCredentials()
            settings.setBiometricEnabled(false)
        }
    }

    /**
     * Unlike getStoredPassword, this asks the caller when nothing is stored and saves the answer
     * according to the current flag.
     */
    suspend fun withPassword(requestPassword: RequireNonBlankString): String {
        val stored = if (!isBiometricEnabled) {
            readPlainPassword()
        } else {
            val mgr = secureStore ?: throw biometricUnavailableError()
            unlockSecure(mgr)
        }
        if (stored != null) return stored
        val requested = requestPassword.invoke()?.trim()
        if (requested.isNullOrEmpty()) throw CROSSxError.WalletPasswordRequired
        savePassword(requested)
        return requested
    }

    suspend fun savePassword(password: String) {
        val trimmed = password.trim()
        if (trimmed.isEmpty()) return
        // With the flag off, the password is written only to the plain store.
        if (!isBiometricEnabled) {
            plainStore.storePassword(trimmed)
            return
        }
        plainStore.storage.removeValue(plainKey)
        val mgr = secureStore ?: throw biometricUnavailableError()
        // Strong biometrics gone since the flag was set: as in persistPassword, the password goes
        // to plain storage and the flag is cleared, so the new password is kept, not the old one.
        if (strongModeOrNull(mgr) == null) {
            plainStore.storePassword(trimmed)
            mgr.clearStoredCredentials()
            settings.setBiometricEnabled(false)
            return
        }
        mgr.enableBiometric(trimmed)
    }
}
