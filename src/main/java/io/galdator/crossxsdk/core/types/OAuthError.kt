/*
 * Defines the closed set of OAuth failures as exceptions, each case passing a lambda that formats
 * its string resource with the case's own fields.
 */
package io.galdator.crossxsdk.core.types

import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.core.utils.ResourceMessages

/**
 * Typed errors for OAuth operations.
 */
sealed class OAuthError(
    private val messageSupplier: () -> String,
    override val cause: Throwable? = null
) : RuntimeException(null, cause) {

    /**
     * The message comes from the supplier on every read rather than being stored, so the null
     * given to RuntimeException is never what callers see.
     */
    override val message: String get() = messageSupplier()

    /**
     * Cases without details are singletons.
     */
    data object UserCancelled : OAuthError(
        { ResourceMessages.formatMessage(R.string.crossx_oauth_user_cancelled) }
    )

    /**
     * The details string is the single format argument.
     */
    data class InvalidCallback(val details: String) : OAuthError(
        { ResourceMessages.formatMessage(R.string.crossx_oauth_invalid_callback, details) }
    )

    data class AuthSessionFailed(val details: String) : OAuthError(
        { ResourceMessages.formatMessage(R.string.crossx_oauth_auth_session_failed, details) }
    )

    /**
     * The code and description are passed to the format in that order.
     */
    data class ServerError(val code: String, val description: String) : OAuthError(
        { ResourceMessages.formatMessage(R.string.crossx_oauth_server_error, code, description) }
    )

    data object NoToken : OAuthError(
        { ResourceMessages.formatMessage(R.string.crossx_oauth_no_token) }
    )

    data object FailedToStart : OAuthError(
        { ResourceMessages.formatMessage(R.string.crossx_oauth_failed_to_start) }
    )
}
