/*
 * Turns a string resource id plus optional arguments into message text. When appContext has been
 * set, Android's resource system does the lookup, so translations and resource overrides apply.
 * While it is still null, formatMessage falls back to a built-in English table keyed by the same
 * ids and formats the text itself. Both paths take the same positional arguments, so callers pass
 * them the same way either way, and messages can be produced before any context is assigned.
 */
package io.galdator.crossxsdk.core.utils

import android.content.Context
import io.galdator.crossxsdk.R
import java.util.Locale

internal object ResourceMessages {
    @Volatile
    var appContext: Context? = null

    /**
     * formatArgs fill positional placeholders such as %1$s and %2$d in order. The caller must pass
     * as many arguments, of matching types, as the chosen message expects.
     */
    fun formatMessage(
        id: Int,
        vararg formatArgs: Any,
    ): String {
        // The field is read once into a local so the null check and the use below see the same
        // value, even if another thread reassigns it in between.
        val context = appContext
        return if (context != null) {
            // getString picks the text for the context's current locale configuration and applies
            // formatArgs to it.
            context.getString(id, *formatArgs)
        } else {
            // Patterns use indexed placeholders such as %1$s, the syntax getString also accepts,
            // so one argument list suits both paths.
            val pattern =
                when (id) {
                    R.string.crossx_error_invalid_config -> "Invalid configuration: %1\$s"
                    // Entries without placeholders give the same text whether or not arguments are
                    // passed, since String.format ignores extra arguments.
                    R.string.crossx_error_not_initialized -> "SDK is not initialized"
                    R.string.crossx_error_not_authenticated -> "User is not authenticated"
                    R.string.crossx_error_storage_unavailable -> "Secure storage is unavailable: %1\$s"
                    R.string.crossx_error_auth_failed -> "Authentication failed: %1\$s"
                    R.string.crossx_error_user_cancelled -> "User cancelled the operation"
                    R.string.crossx_error_migration_required -> "Wallet migration is required"
                    R.string.crossx_error_wallet_inconsistent_state -> "Wallet is in an inconsistent state, please contact support"
                    R.string.crossx_error_wallet_already_exists -> "Wallet already exists for this user"
                    R.string.crossx_error_wallet_not_found -> "User wallet not found"
                    R.string.crossx_error_operation_in_progress -> "Another operation is in progress. Please try again later."
                    R.string.crossx_error_migration_backup_exists -> "Existing backup found. Use migrate instead of create."
                    R.string.crossx_error_wallet_password_required -> "Wallet password is required"
                    // %1$d needs an integer argument, e.g. formatMessage(id, 2) gives "Incorrect
                    // PIN. 2 attempt(s) remaining."
                    R.string.crossx_error_wallet_pin_incorrect_remaining -> "Incorrect PIN. %1\$d attempt(s) remaining."
                    R.string.crossx_error_wallet_pin_locked_temporary -> "Please try again after the lock expires."
                    R.string.crossx_error_wallet_pin_locked_permanent -> "Too many incorrect attempts. PIN verification is locked."
                    R.string.crossx_error_oauth_failed -> "OAuth error: %1\$s"
                    R.string.crossx_error_token_expired -> "Token has expired"
                    R.string.crossx_error_prepare_failed -> "Prepare failed: %1\$s"
                    R.string.crossx_error_prepare_expired -> "Prepare request was not found or has expired."
                    R.string.crossx_error_prepare_mismatch -> "Prepare request mismatch: %1\$s"
                    R.string.crossx_error_unsupported_chain -> "Unsupported chain: %1\$s"
                    R.string.crossx_error_invalid_chain_id -> "Invalid chain id: %1\$s"
                    R.string.crossx_error_project_not_whitelisted -> "Project is not whitelisted: %1\$s"
                    R.string.crossx_error_project_id_missing -> "X-Project-Id header is required"
                    R.string.crossx_error_app_identifier_missing -> "Origin or X-App-Id header is required"
                    R.string.crossx_error_invalid_app_type -> "Invalid app type: %1\$s"
                    R.string.crossx_error_domain_chain_id_mismatch -> "Domain chainId mismatch: %1\$s"
                    R.string.crossx_error_invalid_password -> "Invalid password"
                    // The same integer rule applies here: a String argument would make
                    // String.format throw IllegalFormatConversionException.
                    R.string.crossx_error_password_incorrect_remaining -> "Incorrect password. %1\$d attempt(s) remaining."
                    R.string.crossx_error_password_locked -> "Password verification failed: %1\$s"
                    R.string.crossx_error_password_locked_temporary -> "Too many failed password attempts. Try again later."
                    R.string.crossx_error_password_locked_permanent -> "Too many failed password attempts. Password verification is locked."
                    R.string.crossx_error_weak_pin -> "Weak PIN: %1\$s"
                    R.string.crossx_error_sign_failed -> "Signing failed: %1\$s"
                    R.string.crossx_error_transaction_failed -> "Transaction failed: %1\$s"
                    R.string.crossx_error_timeout -> "Timed out: %1\$s"
                    R.string.crossx_error_network_error -> "Network error: %1\$s"
                    R.string.crossx_error_unknown -> "Unknown error: %1\$s"
                    R.string.crossx_error_not_implemented -> "This feature is not implemented yet"
                    R.string.crossx_biometric_prompt_title -> "Use biometrics"
                    R.string.crossx_biometric_prompt_subtitle -> "Authenticate to unlock your wallet password."
                    R.string.crossx_biometric_unavailable -> "Biometric authentication is unavailable on this device"
                    R.string.crossx_biometric_key_invalidated -> "Biometric enrollment changed. Enable biometrics again."
                    R.string.crossx_oauth_user_cancelled -> "User cancelled sign-in"
                    R.string.crossx_oauth_auth_session_failed -> "Authentication session failed: %1\$s"
                    R.string.crossx_oauth_failed_to_start -> "Unable to start authentication session"
                    R.string.crossx_oauth_invalid_callback -> "Invalid callback: %1\$s"
                    R.string.crossx_oauth_no_token -> "No token found in the response"
                    // There are two placeholders: the first argument goes inside the brackets and
                    // the second after the colon, e.g. ("E1", "boom") gives "Server error [E1]:
                    // boom".
                    R.string.crossx_oauth_server_error -> "Server error [%1\$s]: %2\$s"
                    R.string.crossx_network_invalid_url -> "Invalid URL: %1\$s"
                    R.string.crossx_network_invalid_response -> "Invalid server response"
                    R.string.crossx_network_connection_failed -> "Connection failed"
                    // Status codes inside fixed messages like this one are literal text, not
                    // placeholders.
                    R.string.crossx_network_unauthorized -> "Unauthorized (401)"
                    R.string.crossx_network_forbidden -> "Forbidden (403): %1\$s"
                    R.string.crossx_network_not_found -> "Resource not found (404): %1\$s"
                    R.string.crossx_network_rate_limited -> "Rate limit exceeded (429)"
                    // Expects an integer status code first and a message second, e.g. (503,
                    // "busy") gives "Server error (503): busy".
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
                    // Here the argument comes first and names the response being parsed, e.g.
                    // "Refresh" gives "Refresh response parsing failed".
                    R.string.crossx_auth_response_parse_failed -> "%1\$s response parsing failed"
                    R.string.crossx_oauth_session_already_in_progress -> "An authentication session is already in progress"
                    else -> ""
                }
            // Locale.US fixes digit and separator formatting regardless of the device locale. With
            // no arguments the pattern is returned as written, placeholders included, and no
            // format parsing happens.
            if (formatArgs.isEmpty()) pattern else String.format(Locale.US, pattern, *formatArgs)
        }
    }
}
