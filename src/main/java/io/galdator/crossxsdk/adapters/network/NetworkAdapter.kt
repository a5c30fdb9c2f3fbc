/*
 * Sends HTTPS requests through HttpURLConnection and turns each outcome into either the response
 * bytes or a NetworkError. request fixes the timeout at 30 seconds and delegates to
 * requestWithTimeout. That method validates the URL, normalises the body, logs the request, runs
 * the blocking exchange on Dispatchers.IO, logs the response and then classifies the status code.
 * Failures during the exchange itself surface as ConnectionFailed, while any response that does
 * arrive is classified by status. Logs mask the Authorization header and report only body sizes.
 */
package io.galdator.crossxsdk.adapters.network

import io.galdator.crossxsdk.core.ports.HttpMethod
import io.galdator.crossxsdk.core.ports.HttpTransport
import io.galdator.crossxsdk.core.ports.Logger
import io.galdator.crossxsdk.core.types.NetworkError
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Plain HTTPS client; uses blocking I/O on [Dispatchers.IO]. */
public class NetworkAdapter(
    private val logger: Logger,
) : HttpTransport {
    /**
     * Read only by request; callers that need another limit call requestWithTimeout directly.
     */
    private val timeoutSeconds: Long = 30L

    override suspend fun request(
        path: String,
        method: HttpMethod,
        headers: Map<String, String>?,
        body: ByteArray?,
    ): ByteArray = requestWithTimeout(path, method, headers, body, timeoutSeconds)

    override suspend fun requestWithTimeout(
        path: String,
        method: HttpMethod,
        headers: Map<String, String>?,
        body: ByteArray?,
        seconds: Long,
    ): ByteArray {
        // Only https is accepted: an unparseable string and a plain http URL both end as
        // InvalidUrl before anything is logged or sent.
        val url =
            try {
                URL(path)
            } catch (e: MalformedURLException) {
                throw NetworkError.InvalidUrl(path)
            }
        if (!url.protocol.equals("https", ignoreCase = true)) {
            throw NetworkError.InvalidUrl(path)
        }

        // HttpURLConnection timeouts are Int milliseconds, so seconds are clamped to at least 1
        // and the result is capped at Int.MAX_VALUE: 30 gives 30000, while 0 or a negative value
        // gives 1000.
        val timeoutMs = (seconds.coerceAtLeast(1L) * 1000L).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()

        // GET and DELETE never send a body; other methods send an empty array when body is null,
        // so exchange still writes a zero-length body.
        val requestBody =
            if (method == HttpMethod.GET || method == HttpMethod.DELETE) null else body ?: ByteArray(0)

        val started = System.currentTimeMillis()
        logRequest(path, method, headers, requestBody)

        // Any throwable from the exchange, such as a timeout or a refused connection, is logged
        // with the elapsed time and rethrown as ConnectionFailed with its cause; the caller's
        // cancellation is rethrown as it is. Status errors are thrown further down, outside this
        // block, so they are not wrapped.
        val (statusCode, respBody) = runCatching {
            withContext(Dispatchers.IO) {
                exchange(path, method, headers, requestBody, timeoutMs)
            }
        }.getOrElse { e ->
            if (e is CancellationException) throw e
            logger.logError(
                "CROSSxHTTP",
                "✕ ${method.name} $path failed after ${System.currentTimeMillis() - started}ms: ${e.message}",
            )
            throw NetworkError.ConnectionFailed(e, path)
        }

        val elapsed = System.currentTimeMillis() - started
        // A decoding failure yields null; this text is passed only into error types and is never
        // logged.
        val responseText = runCatching { respBody.toString(Charsets.UTF_8) }.getOrNull()

        logger.log(
            "CROSSxHTTP",
            buildString {
                appendLine("← ${method.name} $path")
                appendLine("status=$statusCode elapsedMs=$elapsed")
                append("responseBody=${describeBody(respBody)}")
            },
        )

        // Any 2xx returns the raw bytes, even when empty; 500-599 becomes ServerError, and any
        // other unlisted code, such as 400 or a 3xx, becomes HttpError.
        when (statusCode) {
            in 200..299 -> return respBody
            401 -> throw NetworkError.Unauthorized
            403 -> throw NetworkError.Forbidden(responseText)
            404 -> throw NetworkError.NotFound(path, responseText)
            429 -> throw NetworkError.RateLimited
            else ->
                when (statusCode) {
                    in 500..599 -> throw NetworkError.ServerError(statusCode, responseText)
                    else -> throw NetworkError.HttpError(statusCode, responseText)
                }
        }
    }

    private fun exchange(
        path: String,
        method: HttpMethod,
        extraHeaders: Map<String, String>?,
        requestBody: ByteArray?,
        timeoutMs: Int,
    ): Pair<Int, ByteArray> {
        // Defaults are set before the caller's headers, so a caller header with the same name
        // replaces the JSON Accept or Content-Type.
        val connection = (URL(path).openConnection() as HttpURLConnection).apply {
            requestMethod = method.name
            connectTimeout = timeoutMs
            readTimeout = timeoutMs
            setRequestProperty("Accept", "application/json")
            if (method == HttpMethod.POST || method == HttpMethod.PUT || method == HttpMethod.PATCH) {
                setRequestProperty("Content-Type", "application/json")
            }
            extraHeaders?.forEach { (k, v) -> setRequestProperty(k, v) }
            // Fixed-length streaming sends the exact byte count without buffering the whole body
            // inside the connection.
            if (method != HttpMethod.GET && method != HttpMethod.DELETE && requestBody != null) {
                doOutput = true
                setFixedLengthStreamingMode(requestBody.size)
                outputStream.use { it.write(requestBody) }
            } else {
                doOutput = false
            }
        }

        // disconnect runs in finally, so the connection is released even when reading the body
        // throws.
        return try {
            val status = connection.responseCode
            val body = readResponseBody(connection, status)
            status to body
        } finally {
            connection.disconnect()
        }
    }

    private fun logRequest(path: String, method: HttpMethod, headers: Map<String, String>?, requestBody: ByteArray?) {
        // Only the Authorization value, matched case-insensitively, is masked; every other header
        // is logged as given.
        val masked = headers.orEmpty().mapValues { (k, v) ->
            if (k.equals("Authorization", ignoreCase = true)) maskAuthorization(v) else v
        }
        logger.log(
            "CROSSxHTTP",
            buildString {
                appendLine("→ ${method.name} $path")
                appendLine("headers=$masked")
                append("requestBody=${describeBody(requestBody)}")
            },
        )
    }

    private companion object {
        fun readResponseBody(connection: HttpURLConnection, statusCode: Int): ByteArray {
            val stream =
                if (statusCode in 200..299) {
                    connection.inputStream
                } else {
                    // For non-2xx codes the error stream is preferred; if it is absent,
                    // inputStream is tried with its exception swallowed, and having no stream at
                    // all yields an empty array.
                    connection.errorStream ?: runCatching { connection.inputStream }.getOrNull()
                } ?: return ByteArray(0)
            return stream.use { it.readBytes() }
        }

        /**
         * A Bearer token keeps its first 8 and last 4 characters, so "Bearer abcdefghijklmnop"
         * logs as "Bearer abcdefgh...mnop", and a short "Bearer abc" overlaps as "Bearer
         * abc...abc"; any other scheme becomes ***.
         */
        fun maskAuthorization(s: String): String =
            when {
                s.startsWith("Bearer ", ignoreCase = true) -> {
                    val rest = s.removePrefix("Bearer ").removePrefix("bearer ").trim()
                    if (rest.isEmpty()) {
                        "Bearer <empty>"
                    } else {
                        val prefix = rest.take(8)
                        val suffix = rest.takeLast(minOf(4, rest.length))
                        "Bearer $prefix...$suffix"
                    }
                }
                else -> "***"
            }

        /**
         * Null and empty both print <empty>, so the log does not distinguish an omitted body from
         * a zero-length one.
         */
        fun describeBody(bs: ByteArray?): String =
            when {
                bs == null -> "<empty>"
                bs.isEmpty() -> "<empty>"
                else -> "<${bs.size} bytes>"
            }
    }
}
