/*
 * Persists byte arrays in a preferences file whose keys and values are encrypted under a master
 * key held in Android Keystore. Each value is Base64-encoded to a string on save and decoded on
 * load. Writes use apply, so they are queued and return before reaching disk.
 */
package io.galdator.crossxsdk.adapters.storage

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import io.galdator.crossxsdk.core.ports.StoragePort

/**
 * Secure key-value storage implementation of [StoragePort] using:
 * - Jetpack Security (AndroidX Security)
 * - Android Keystore under the hood
 *
 * Values are Base64-encoded and stored in EncryptedSharedPreferences.
 */
class EncryptedSharedPreferencesStorageAdapter(
    context: Context,
    prefsName: String = "crossx_sdk_secure"
) : StoragePort {

    private val prefs = createPrefs(context.applicationContext, prefsName)

    override fun storeBytes(data: ByteArray, key: String) {
        val encoded = Base64.encodeToString(data, Base64.NO_WRAP)
        prefs.edit().putString(key, encoded).apply()
    }

    override fun loadBytes(key: String): ByteArray? {
        val encoded = prefs.getString(key, null) ?: return null
        // A stored string that is not valid Base64 yields null, the same as a missing key.
        return runCatching { Base64.decode(encoded, Base64.NO_WRAP) }.getOrNull()
    }

    override fun removeValue(key: String) {
        prefs.edit().remove(key).apply()
    }

    override fun clear() {
        prefs.edit().clear().apply()
    }

    override fun exists(key: String): Boolean = prefs.contains(key)

    private fun createPrefs(context: Context, prefsName: String): SharedPreferences {
        // Returns the same key alias on every call and creates the key only on first use, so
        // earlier data stays readable.
        val masterKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)

        // Key names use deterministic AES256-SIV so the same name always finds its entry; values
        // use AES256-GCM.
        return EncryptedSharedPreferences.create(
            prefsName,
            masterKey,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }
}
