/*
 * Stores byte arrays as Base64 strings in a plain preferences file private to the app. Writes go
 * through apply, so they are queued and the call returns before the file is written.
 */
package io.galdator.crossxsdk.adapters.storage

import android.content.Context
import android.util.Base64
import io.galdator.crossxsdk.core.ports.StoragePort

/**
 * SharedPreferences-backed storage implementation of [StoragePort].
 *
 * Values are Base64-encoded and stored as strings.
 */
class SharedPreferencesStorageAdapter(
    context: Context,
    prefsName: String = "crossx_sdk"
) : StoragePort {

    private val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    override fun storeBytes(data: ByteArray, key: String) {
        val encoded = Base64.encodeToString(data, Base64.NO_WRAP)
        prefs.edit().putString(key, encoded).apply()
    }

    override fun loadBytes(key: String): ByteArray? {
        val encoded = prefs.getString(key, null) ?: return null
        // Malformed Base64 is caught and reported as null, so callers cannot tell it apart from a
        // missing key.
        return runCatching { Base64.decode(encoded, Base64.NO_WRAP) }.getOrNull()
    }

    override fun removeValue(key: String) {
        prefs.edit().remove(key).apply()
    }

    override fun clear() {
        prefs.edit().clear().apply()
    }

    override fun exists(key: String): Boolean = prefs.contains(key)
}
