/*
 * Abstracts HTTP so the core sends and receives raw bytes without depending on a specific client.
 */
package io.galdator.crossxsdk.core.ports

/**
 * Port interface for network operations.
 */
interface NetworkPort {
    suspend fun request(
        url: String,
        method: HTTPMethod,
        headers: Map<String, String>?,
        body: ByteArray?
    ): ByteArray

    /**
     * Same as the overload above, plus an explicit timeout in seconds.
     */
    suspend fun request(
        url: String,
        method: HTTPMethod,
        headers: Map<String, String>?,
        body: ByteArray?,
        timeoutSeconds: Long
    ): ByteArray
}
