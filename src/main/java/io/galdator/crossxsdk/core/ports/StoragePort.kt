/*
 * Byte storage by string key, with per-key delete and existence checks and a clear operation.
 */
package io.galdator.crossxsdk.core.ports

/**
 * Port interface for storage operations.
 */
interface StoragePort {
    fun storeBytes(data: ByteArray, key: String)
    fun loadBytes(key: String): ByteArray?
    fun removeValue(key: String)
    fun clear()
    fun exists(key: String): Boolean
}
