/*
 * Runs one blocking HttpURLConnection exchange: it configures the connection, streams any body,
 * reads the status, lets the transport read the response body, and always disconnects at the end.
 */
package io.galdator.crossxsdk.adapters.network

import io.galdator.crossxsdk.core.ports.HttpMethod
import java.net.HttpURLConnection
import java.net.URL
import kotlin.io.use

internal class HttpExchange(
    private val transport: HttpUrlConnectionNetwork,
    private val url: String,
    private val method: HttpMethod,
    private val headers: Map<String, String>?,
    private val body: ByteArray?,
    private val timeoutMillis: Int,
) {
    fun execute(): HttpResponse {
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = method.name
            // One timeout value covers both connecting and each read, and for HttpURLConnection
            // zero means no limit.
            connectTimeout = timeoutMillis
            readTimeout = timeoutMillis
            useCaches = false
            doInput = true
            setRequestProperty("Accept", "application/json")
            // Caller headers are applied after Accept, so they can override it.
            headers?.forEach { (key, value) -> setRequestProperty(key, value) }
        }

        try {
            if (body != null) {
                connection.doOutput = true
                // Fixed-length mode sends Content-Length up front. An empty array yields length
                // zero and nothing is written, while a null body sends no output at all.
                connection.setFixedLengthStreamingMode(body.size)
                connection.outputStream.use { output ->
                    if (body.isNotEmpty()) {
                        output.write(body)
                    }
                }
            }

            val statusCode = connection.responseCode
            return HttpResponse(
                statusCode = statusCode,
                body = transport.readResponseBody(connection, statusCode),
            )
        } finally {
            connection.disconnect()
        }
    }
}
