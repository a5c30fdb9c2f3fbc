/*
 * Sends HTTP requests through HttpURLConnection and returns the raw response bytes or throws a
 * typed NetworkError. The public request checks the URL and prepares the timeout and body. It then
 * runs executeRequest on the IO dispatcher. executeRequest opens the connection, writes the body
 * and calls readResponseBody, which reads the whole payload into memory before the connection is
 * closed. Only after the bytes are back does request look at the status code.
 */
package io.galdator.crossxsdk.adapters.network

import io.galdator.crossxsdk.core.ports.HTTPMethod
import io.galdator.crossxsdk.core.ports.LoggerPort
import io.galdator.crossxsdk.core.ports.NetworkPort
import io.galdator.crossxsdk.core.ports.NoopLogger
import io.galdator.crossxsdk.core.types.NetworkError
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.text.Charsets

/**
 * Adaptador HTTP para o CROSSxSDK.
 * Implementa `NetworkPort` usando somente `HttpURLConnection` (em `Dispatchers.IO`).
 * Converte status HTTP em `NetworkError` tipados (401→Unauthorized, 403→Forbidden, 404→NotFound,
 * 429→RateLimited, 5xx→ServerError, demais→HttpError).
 */
class OkHttpNetworkAdapter(
    private val logger: LoggerPort = NoopLogger,
    private val defaultTimeoutSeconds: Long = 30L
) : NetworkPort {

    /**
     * Uses the timeout given to the constructor, which is 30 seconds unless set otherwise.
     */
    override suspend fun request(
        url: String,
        method: HTTPMethod,
        headers: Map<String, String>?,
        body: ByteArray?
    ): ByteArray = request(url, method, headers, body, defaultTimeoutSeconds)

    override suspend fun request(
        url: String,
        method: HTTPMethod,
        headers: Map<String, String>?,
        body: ByteArray?,
        timeoutSeconds: Long
    ): ByteArray {
        // The URL is parsed up front so that a malformed URL becomes InvalidUrl. Inside the IO
        // block below, the same failure would be wrapped as ConnectionFailed.
        try {
            URL(url)
        } catch (e: MalformedURLException) {
            throw NetworkError.InvalidUrl(url)
        }

        logger.debug("CROSSxSDK", "→ ${method.name} $url bodyLen=${body?.size ?: 0}")

        // Timeouts below one second are raised to one second, and the result is clamped to fit an
        // Int. For example, 0 or -5 becomes 1000 ms, and 30 becomes 30000 ms.
        val timeoutMs = (timeoutSeconds.coerceAtLeast(1L) * 1000)
            .coerceAtMost(Int.MAX_VALUE.toLong())
            .toInt()

        // GET and DELETE requests are sent without a body
        val requestBody = when (method) {
            // Other methods with a null body send an empty array, so executeRequest still writes a
            // zero-length body.
            HTTPMethod.GET, HTTPMethod.DELETE -> null
            else -> body ?: ByteArray(0)
        }

        // Any failure while connecting, writing or reading is reported as ConnectionFailed and
        // carries the cause; the caller's cancellation is rethrown as it is.
        val response = try {
            withContext(Dispatchers.IO) {
                executeRequest(url, method, headers, requestBody, timeoutMs)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            throw NetworkError.ConnectionFailed(t, url)
        }

        val statusCode = response.statusCode
        val responseBody = response.body
        // The decoded text is only used for error payloads. If decoding fails, the error gets null
        // instead.
        val bodyStringForErrors: String? =
            runCatching { responseBody.toString(Charsets.UTF_8) }.getOrNull()

        logger.debug("CROSSxSDK", "← ${method.name} $url status=$statusCode")

        if (statusCode in 200..299) return responseBody

        throw when (statusCode) {
            401 -> NetworkError.Unauthorized
            403 -> NetworkError.Forbidden(bodyStringForErrors)
            404 -> NetworkError.NotFound(url)
            429 -> NetworkError.RateLimited
            in 500..599 -> NetworkError.ServerError(statusCode, bodyStringForErrors)
            else -> NetworkError.HttpError(statusCode, bodyStringForErrors)
        }
    }

    private fun executeRequest(
        url: String,
        method: HTTPMethod,
        headers: Map<String, String>?,
        body: ByteArray?,
        timeoutMs: Int
    ): HttpResponse {
        // Accept is set before the caller's headers, so a caller header with the same name
        // replaces it.
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = method.name
            connectTimeout = timeoutMs
            readTimeout = timeoutMs
            useCaches = false
            doInput = true
            setRequestProperty("Accept", "application/json")
        }

        headers?.forEach { (key, value) ->
            connection.setRequestProperty(key, value)
        }

        try {
            if (body != null) {
                connection.doOutput = true
                // Fixed-length mode sends a Content-Length equal to the array size instead of
                // buffering or chunking the body.
                connection.setFixedLengthStreamingMode(body.size)
                connection.outputStream.use { out ->
                    if (body.isNotEmpty()) out.write(body)
                }
            }

            // Reading responseCode sends the request and waits for the status line.
            val statusCode = connection.responseCode
            val responseBody = readResponseBody(connection, statusCode)

            return HttpResponse(statusCode, responseBody)
        } finally {
            // The body has already been copied into a byte array, so disconnecting here does not
            // lose data.
            connection.disconnect()
        }
    }

    private fun readResponseBody(
        connection: HttpURLConnection,
        statusCode: Int
    ): ByteArray {
        // errorStream can be null for error statuses. The inputStream fallback is wrapped because
        // it throws for error responses.
        val stream = when {
            statusCode in 200..299 -> connection.inputStream
            else -> connection.errorStream
                ?: runCatching { connection.inputStream }.getOrNull()
        }

        return stream?.use { it.readBytes() } ?: ByteArray(0)
    }

    private data class HttpResponse(
        val statusCode: Int,
        val body: ByteArray
    )
}
