/*
 * Downloads a JSON document with one GET request and returns its text. Every failure, including
 * exceptions, a non-200 status or a blank body, becomes null, so callers only need to test for
 * absence.
 */
package io.galdator.crossxsdk.adapters.crypto

import java.net.HttpURLConnection
import java.net.URL

internal class JwkUrlFetcher(
    private val url: String
) {

    // Returns the response body, or null when the request fails, is not 200 or the body is blank.
    suspend fun fetch(): String? {
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            // Each limit is 5000 ms, so connecting and reading can each stall at most five
            // seconds.
            connectTimeout = 5000
            readTimeout = 5000
            useCaches = false
            doInput = true
            setRequestProperty("Accept", "application/json")
        }
        return try {
            connection.connect()
            if (connection.responseCode == 200) {
                connection.inputStream.bufferedReader(Charsets.UTF_8).use { reader ->
                    reader.readText().takeIf { it.isNotBlank() }
                }
            } else {
                null
            }
        } catch (e: Throwable) {
            null
        } finally {
            // Runs on every path after the body has been read.
            connection.disconnect()
        }
    }
}
