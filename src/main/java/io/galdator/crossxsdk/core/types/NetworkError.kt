/*
 * Defines the sealed set of failures an HTTP call can raise, as unchecked exceptions. Each
 * subclass gives the base a lambda, and message runs it on every read. So the text is built from
 * ResourceMessages string resources when it is accessed, not when the error is created. Subclasses
 * that wrap another throwable also pass it on as cause, so the original stack trace stays
 * attached.
 */
package io.galdator.crossxsdk.core.types

import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.core.utils.ResourceMessages

/**
 * Errors observed during HTTP calls.
 */
sealed class NetworkError(
    private val messageProvider: () -> String,
    cause: Throwable? = null
) : RuntimeException(null, cause) {

    /**
     * Replaces the null message passed to RuntimeException; each read calls the provider again, so
     * the text is formatted anew every time.
     */
    override val message: String
        get() = messageProvider()

    /** Invalid URL. */
    data class InvalidUrl(val url: String) : NetworkError(
        { ResourceMessages.formatMessage(R.string.crossx_network_invalid_url, url) }
    )

    /** Invalid response. */
    data object InvalidResponse : NetworkError(
        { ResourceMessages.formatMessage(R.string.crossx_network_invalid_response) }
    )

    /** Unauthorized request. */
    data object Unauthorized : NetworkError(
        { ResourceMessages.formatMessage(R.string.crossx_network_unauthorized) }
    )

    /** Forbidden request with the response body. */
    data class Forbidden(val body: String?) : NetworkError(
        { ResourceMessages.formatMessage(R.string.crossx_network_forbidden, body ?: "") }
    )

    /** Resource not found, with an optional response body. */
    data class NotFound(val url: String, val body: String? = null) : NetworkError(
        { ResourceMessages.formatMessage(R.string.crossx_network_not_found, url) }
    )

    /** Rate limited. */
    data object RateLimited : NetworkError(
        { ResourceMessages.formatMessage(R.string.crossx_network_rate_limited) }
    )

    /** Server error with status code and body. */
    data class ServerError(val statusCode: Int, val body: String?) : NetworkError(
        { ResourceMessages.formatMessage(R.string.crossx_network_server_error, statusCode, body ?: "") }
    )

    /** HTTP error with status code and body. */
    data class HttpError(val statusCode: Int, val body: String?) : NetworkError(
        { ResourceMessages.formatMessage(R.string.crossx_network_http_error, statusCode, body ?: "") }
    )

    /** Connection failure wrapping the underlying cause. */
    data class ConnectionFailed(
        val inner: Throwable,
        val url: String? = null
    ) : NetworkError(
        {
            // Builds, for example, "<connection-failed text> (<url>): SocketTimeoutException:
            // timed out".
            val builder = StringBuilder()
            builder.append(ResourceMessages.formatMessage(R.string.crossx_network_connection_failed))
            // The url part is dropped when url is null or blank.
            if (!url.isNullOrBlank()) {
                builder.append(" (${url})")
            }
            // The class name is always added, so the message stays informative when inner has no
            // message.
            builder.append(": ").append(inner::class.java.simpleName)
            val innerMessage = inner.message
            // A null or blank inner message adds nothing, so the text ends at the class name.
            if (!innerMessage.isNullOrBlank()) builder.append(": ").append(innerMessage)
            builder.toString()
        },
        cause = inner
    )

    /** Response decoding failure with details. */
    data class DecodingFailed(val details: String) : NetworkError(
        { ResourceMessages.formatMessage(R.string.crossx_network_decoding_failed, details) }
    )

    /** API-level error with optional message and code. */
    data class ApiError(val code: Int?, val apiMessage: String?, val raw: String? = null) : NetworkError(
        {
            // Yields, for example, "<api-error text> (code=42): quota exceeded"; raw never appears
            // in the message.
            val builder = StringBuilder()
            builder.append(ResourceMessages.formatMessage(R.string.crossx_network_api_error))
            // A code of 0 is still shown; only a null code leaves this part out.
            if (code != null) {
                builder.append(" (code=").append(code).append(")")
            }
            // A null code and a blank apiMessage leave just the resource text.
            if (!apiMessage.isNullOrBlank()) {
                builder.append(": ").append(apiMessage)
            }
            builder.toString()
        }
    )

    /** Generic unknown error wrapper. */
    data class Unknown(val inner: Throwable) : NetworkError(
        { ResourceMessages.formatMessage(R.string.crossx_network_unknown, inner.message ?: "") },
        cause = inner
    )
}
