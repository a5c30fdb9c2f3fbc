/*
 * Resolves SDK message strings from Android resources once an application context is stored, and
 * otherwise from built-in English templates, so error paths still produce text before setup.
 * initialize must run before get for callers to receive localized resources; until then every
 * caller shares the fallback table. The context lives in one volatile field that get reads once
 * per call.
 */
package io.galdator.crossxsdk.core.utils

import android.content.Context
import androidx.annotation.StringRes
import io.galdator.crossxsdk.R
import java.util.Locale

/**
 * 基于 Android 资源体系的运行时文本入口。
 * Application 启动时调用 [initialize]，即可复用 `res/values*` 中的多语言文本。
 */
object SDKStrings {
    /**
     * Volatile makes a context written by initialize on one thread visible to get calls on other
     * threads without locking.
     */
    @Volatile
    private var appContext: Context? = null

    fun initialize(context: Context) {
        // Storing the application context rather than the one passed in avoids holding an Activity
        // for the life of this object.
        appContext = context.applicationContext
    }

    fun get(@StringRes resId: Int, vararg formatArgs: Any): String {
        // Read into a local once, so a concurrent initialize cannot change the branch between the
        // null check and getString.
        val ctx = appContext
        return if (ctx != null) {
            ctx.getString(resId, *formatArgs)
        } else {
            // 兜底模板，避免未初始化时关键调用崩溃。
            when (resId) {
                // Placeholders are positional, so the arguments passed to get must follow the
                // order and count that each template expects.
                R.string.crossx_error_invalid_config -> "Invalid configuration: %1\$s"
                R.string.crossx_error_not_initialized -> "SDK is not initialized"
                R.string.crossx_error_not_authenticated -> "User is not authenticated"
                R.string.crossx_error_auth_failed -> "Authentication failed: %1\$s"
                R.string.crossx_error_user_cancelled -> "User cancelled the operation"
                R.string.crossx_error_oauth_failed -> "OAuth error: %1\$s"
                R.string.crossx_error_token_expired -> "Token has expired"
                R.string.crossx_error_sign_failed -> "Signing failed: %1\$s"
                R.string.crossx_error_transaction_failed -> "Transaction failed: %1\$s"
                R.string.crossx_error_timeout -> "Timed out: %1\$s"
                R.string.crossx_error_network_error -> "Network error: %1\$s"
                R.string.crossx_error_unknown -> "Unknown error: %1\$s"
                R.string.crossx_error_not_implemented -> "This feature is not implemented yet"

                R.string.crossx_oauth_user_cancelled -> "User cancelled sign-in"
                R.string.crossx_oauth_auth_session_failed -> "Authentication session failed: %1\$s"
                R.string.crossx_oauth_failed_to_start -> "Unable to start authentication session"
                R.string.crossx_oauth_invalid_callback -> "Invalid callback: %1\$s"
                R.string.crossx_oauth_no_token -> "No token found in the response"
                // Takes two arguments in order: crossx_oauth_server_error with ("400",
                // "invalid_grant") gives "Server error [400]: invalid_grant".
                R.string.crossx_oauth_server_error -> "Server error [%1\$s]: %2\$s"

                R.string.crossx_network_invalid_url -> "Invalid URL: %1\$s"
                R.string.crossx_network_invalid_response -> "Invalid server response"
                R.string.crossx_network_connection_failed -> "Connection failed"
                R.string.crossx_network_unauthorized -> "Unauthorized (401)"
                R.string.crossx_network_forbidden -> "Forbidden (403): %1\$s"
                R.string.crossx_network_not_found -> "Resource not found (404): %1\$s"
                R.string.crossx_network_rate_limited -> "Rate limit exceeded (429)"
                // These two templates use %1$d, so the first argument must be an integer type, and
                // a String there makes format throw an IllegalFormatConversionException. With
                // (503, "busy") this gives "Server error (503): busy".
                R.string.crossx_network_server_error -> "Server error (%1\$d): %2\$s"
                R.string.crossx_network_http_error -> "HTTP error (%1\$d): %2\$s"
                R.string.crossx_network_api_error -> "API error"
                R.string.crossx_network_decoding_failed -> "Decoding failed: %1\$s"
                R.string.crossx_network_unknown -> "Unknown network error: %1\$s"

                R.string.crossx_token_no_tokens_available -> "No tokens available. Sign-in is required."

                R.string.crossx_auth_jwt_invalid_format -> "JWT format is invalid"
                R.string.crossx_auth_jwt_decode_failed -> "JWT decode failed: %1\$s"
                R.string.crossx_auth_jwt_payload_parse_failed -> "Failed to parse JWT payload"
                R.string.crossx_auth_jwt_missing_sub -> "JWT is missing the sub claim"
                R.string.crossx_auth_jwt_missing_exp -> "JWT is missing the exp claim"

                R.string.crossx_wallet_unknown_chain_id -> "Unknown chainId: %1\$s"
                R.string.crossx_tx_empty_recipient -> "Recipient address is empty"
                R.string.crossx_tx_invalid_eth_address -> "Invalid Ethereum address format: %1\$s"
                R.string.crossx_tx_invalid_amount -> "Invalid transfer amount: %1\$s"

                R.string.crossx_oauth_unrecognized_url -> "Unrecognized URL: %1\$s"
                R.string.crossx_oauth_failed_extract_token_from_data -> "Failed to extract token from data"

                R.string.crossx_auth_backend_auth_failed -> "Backend authentication failed"
                R.string.crossx_auth_missing_access_token -> "Response is missing access_token"
                R.string.crossx_auth_missing_refresh_token -> "Response is missing refresh_token"
                R.string.crossx_auth_refresh_missing_token -> "Refresh response is missing token"
                R.string.crossx_auth_response_parse_failed -> "%1\$s response parsing failed"

                R.string.crossx_oauth_session_already_in_progress -> "An authentication session is already in progress"

                else -> ""
            }.let { template ->
                if (formatArgs.isEmpty()) {
                    template
                } else {
                    // Locale.US keeps number formatting fixed whatever the device locale.
                    // String.format ignores extra arguments beyond the placeholders.
                    template.format(Locale.US, *formatArgs)
                }
            }
        }
    }
}
