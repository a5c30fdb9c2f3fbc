/*
 * Sends a request to a URL with the given method, headers and optional body, and returns the raw
 * response bytes; one variant also takes a timeout in milliseconds.
 */
package io.galdator.crossxsdk.core.ports

/**
 * Abstraction over HTTPS calls.
 */
public interface HttpTransport {
    public suspend fun request(
        url: String,
        method: HttpMethod,
        headers: Map<String, String>?,
        body: ByteArray?,
    ): ByteArray

    public suspend fun requestWithTimeout(
        url: String,
        method: HttpMethod,
        headers: Map<String, String>?,
        body: ByteArray?,
        timeoutMs: Long,
    ): ByteArray
}
