/*
 * Implements StoragePort on EncryptedSharedPreferences. Byte arrays are Base64-encoded to
 * strings on write and decoded on read. Key names are encrypted with AES256-SIV and values with
 * AES256-GCM under the MasterKeys master key.
 */
package io.galdator.crossxsdk.adapters.storage

import android.content.Context
import android.util.Base64
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import io.galdator.crossxsdk.core.ports.StoragePort

/**
 * AES-256 encrypted SharedPreferences with an Android Keystore–backed master key.
 */

internal class EncryptedPrefsStore(context: Context) : StoragePort {
    /**
     * Built once per instance from the application context, so the store keeps no reference to the
     * Activity that was passed in.
     */
    private val prefs =
        EncryptedSharedPreferences.create(
            FILE_NAME,
            MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
            context.applicationContext,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )

    override fun storeBytes(
        data: ByteArray,
        key: String,
    ) {
        // apply() writes asynchronously, so a failed disk write is not reported to the caller.
        prefs.edit().putString(key, Base64.encodeToString(data, Base64.NO_WRAP)).apply()
    }

    override fun loadBytes(key: String): ByteArray? {
        val encoded = prefs.getString(key, null) ?: return null
        // A stored string that is not valid Base64 returns null, the same as a missing key.
        return runCatching { Base64.decode(encoded, Base64.NO_WRAP) }.getOrNull()
    }

    override fun removeValue(key: String) {
        prefs.edit().remove(key).apply()
    }

    override fun clear() {
        prefs.edit().clear().apply()
    }

    override fun exists(key: String): Boolean = prefs.contains(key)

    private companion object {
        const val FILE_NAME = "crossx_sdk_secure"
    }
}
