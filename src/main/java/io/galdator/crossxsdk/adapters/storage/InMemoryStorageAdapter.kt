/*
 * Keeps byte arrays in a concurrent map only for the life of the process, so nothing survives a
 * restart.
 */
package io.galdator.crossxsdk.adapters.storage

import io.galdator.crossxsdk.core.ports.StoragePort
import java.util.concurrent.ConcurrentHashMap

/**
 * Thread-safe in-memory storage adapter. Data is lost on process death.
 */
class InMemoryStorageAdapter : StoragePort {
    private val map = ConcurrentHashMap<String, ByteArray>()

    override fun storeBytes(data: ByteArray, key: String) {
        // The array is kept as given, without a copy, and load returns that same instance.
        map[key] = data
    }

    override fun loadBytes(key: String): ByteArray? = map[key]

    override fun removeValue(key: String) {
        map.remove(key)
    }

    override fun clear() {
        map.clear()
    }

    override fun exists(key: String): Boolean = map.containsKey(key)
}
