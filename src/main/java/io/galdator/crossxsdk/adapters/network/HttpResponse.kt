/*
 * Pairs an HTTP status code with the raw response body bytes.
 */
package io.galdator.crossxsdk.adapters.network

internal data class HttpResponse(
    val statusCode: Int,
    val body: ByteArray,
)
