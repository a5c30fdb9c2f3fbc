/*
 * Defines the closed set of errors the SDK throws. Each error is a RuntimeException with a stable
 * string errorCode, an optional numeric code, a sign-out flag and a localized message. Every
 * variant hands the base constructor a lambda rather than a ready string, so its text is built
 * through ResourceMessages, or TimeFormatUtils, only when description or message is read, using
 * the arguments the lambda captured. Variants without per-instance data are data objects, while
 * those carrying details, a cause or attempt information are ordinary classes. Because the
 * hierarchy is sealed, a when over CROSSxError can cover every variant without an else branch.
 */
package io.galdator.crossxsdk.core.types

import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.core.utils.ResourceMessages
import io.galdator.crossxsdk.core.utils.TimeFormatUtils

/**
 * The base constructor passes a null message and forwards only cause to RuntimeException, so all
 * text comes from descriptionSupplier. errorCode is always set, code stays null unless a variant
 * supplies one, and requiresSignOut defaults to false.
 */
sealed class CROSSxError(
    val errorCode: String,
    open val code: Int? = null,
    private val descriptionSupplier: () -> String,
    open val requiresSignOut: Boolean = false,
    override val cause: Throwable? = null
) : RuntimeException(null, cause) {

    // The message is resolved lazily on each access
    open val description: String
        get() = descriptionSupplier()

    /**
     * The superclass was given a null message, so this override is what makes getMessage, stack
     * traces and logs show the localized description. Since it reads description, a subclass that
     * overrides description changes message too.
     */
    override val message: String
        get() = description

    /**
     * details is captured by the lambda and inserted into the format string each time the message
     * is read, not once at construction.
     */
    class AuthFailed(details: String) : CROSSxError(
        errorCode = "AUTH_FAILED",
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_auth_failed, details) },
        requiresSignOut = false
    )

    /**
     * Argument-free variants are data objects: one shared instance per variant, compared by
     * identity, with the variant name as its toString.
     */
    data object NotInitialized : CROSSxError(
        errorCode = "AUTH_NOT_INITIALIZED",
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_not_initialized) }
    )

    /**
     * One of two variants here that set requiresSignOut to true; the other is SessionExpired.
     */
    data object NotAuthenticated : CROSSxError(
        errorCode = "AUTH_NOT_AUTHENTICATED",
        code = -10002,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_not_authenticated) },
        requiresSignOut = true
    )

    data object UserRejected : CROSSxError(
        errorCode = "USER_REJECTED",
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_user_cancelled) },
        requiresSignOut = false
    )

    data object TokenExpired : CROSSxError(
        errorCode = "TOKEN_EXPIRED",
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_token_expired) }
    )

    /**
     * Also requires sign-out, unlike TokenExpired just above, which keeps the default of false.
     */
    data object SessionExpired : CROSSxError(
        errorCode = "SESSION_EXPIRED",
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_session_expired) },
        requiresSignOut = true
    )

    /**
     * Unlike the other variants, this text is a fixed literal rather than a resource lookup, so it
     * does not change with the resources ResourceMessages resolves.
     */
    data object AccountMismatch : CROSSxError(
        errorCode = "ACCOUNT_MISMATCH",
        descriptionSupplier = { "You signed in with a different account. Please sign in with the original account." }
    )

    class RequestBindingFailed(details: String) : CROSSxError(
        errorCode = "REQUEST_BINDING_FAILED",
        code = -10001,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_request_binding_failed, details) }
    )

    class InternalServerError(details: String) : CROSSxError(
        errorCode = "INTERNAL_SERVER_ERROR",
        code = -10003,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_internal_server_error, details) }
    )

    data object WalletAlreadyExists : CROSSxError(
        errorCode = "WALLET_ALREADY_EXISTS",
        code = -10004,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_wallet_already_exists) }
    )

    data object WalletNotFound : CROSSxError(
        errorCode = "WALLET_NOT_FOUND",
        code = -10005,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_wallet_not_found) }
    )

    class SignerCommunicationFailed(details: String) : CROSSxError(
        errorCode = "SIGNER_COMMUNICATION_FAILED",
        code = -10006,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_signer_communication_failed, details) }
    )

    class BroadcastFailed(details: String) : CROSSxError(
        errorCode = "BROADCAST_FAILED",
        code = -10007,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_broadcast_failed, details) }
    )

    data object OperationInProgress : CROSSxError(
        errorCode = "OPERATION_IN_PROGRESS",
        code = -10008,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_operation_in_progress) }
    )

    class CloudRecoveryFailed(details: String) : CROSSxError(
        errorCode = "CLOUD_RECOVERY_FAILED",
        code = -10010,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_cloud_recovery_failed, details) }
    )

    data object MigrationBackupExists : CROSSxError(
        errorCode = "MIGRATION_BACKUP_EXISTS",
        code = -10012,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_migration_backup_exists) }
    )

    class WithdrawFailed(details: String) : CROSSxError(
        errorCode = "WITHDRAW_FAILED",
        code = -10013,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_withdraw_failed, details) }
    )

    /**
     * apiCode defaults to -10014 but lets a caller keep another numeric code while errorCode stays
     * PREPARE_FAILED. PrepareMismatch and WeakPin follow the same pattern with their own defaults.
     */
    class PrepareFailed(
        details: String,
        apiCode: Int = -10014
    ) : CROSSxError(
        errorCode = "PREPARE_FAILED",
        code = apiCode,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_prepare_failed, details) }
    )

    data object PrepareExpired : CROSSxError(
        errorCode = "PREPARE_EXPIRED",
        code = -10016,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_prepare_expired) }
    )

    class PrepareMismatch(
        details: String,
        apiCode: Int = -10017
    ) : CROSSxError(
        errorCode = "PREPARE_MISMATCH",
        code = apiCode,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_prepare_mismatch, details) }
    )

    class UnsupportedChain(details: String) : CROSSxError(
        errorCode = "UNSUPPORTED_CHAIN",
        code = -10020,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_unsupported_chain, details) }
    )

    data object AppIdentifierMissing : CROSSxError(
        errorCode = "APP_IDENTIFIER_MISSING",
        code = -10024,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_app_identifier_missing) }
    )

    data object ProjectIdMissing : CROSSxError(
        errorCode = "PROJECT_ID_MISSING",
        code = -10023,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_project_id_missing) }
    )

    class ProjectNotWhitelisted(details: String) : CROSSxError(
        errorCode = "PROJECT_NOT_WHITELISTED",
        code = -10022,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_project_not_whitelisted, details) }
    )

    class InvalidAppType(details: String) : CROSSxError(
        errorCode = "INVALID_APP_TYPE",
        code = -10025,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_invalid_app_type, details) }
    )

    class InvalidChainId(details: String) : CROSSxError(
        errorCode = "INVALID_CHAIN_ID",
        code = -10021,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_invalid_chain_id, details) }
    )

    class DomainChainIdMismatch(details: String) : CROSSxError(
        errorCode = "DOMAIN_CHAIN_ID_MISMATCH",
        code = -10026,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_domain_chain_id_mismatch, details) }
    )

    data object InvalidPassword : CROSSxError(
        errorCode = "INVALID_PASSWORD",
        code = -10028,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_invalid_password) }
    )

    /**
     * info is a public property, so callers can read remainingAttempts or the lock state directly
     * instead of parsing the message.
     */
    class MigrationPinFailed(
        val info: MigrationPinFailureInfo
    ) : CROSSxError(
        errorCode = "MIGRATION_PIN_FAILED",
        code = -10027,
        descriptionSupplier = {
            when {
                // Branches are checked in order, so a permanent lock wins even if attempts remain.
                // With permanent false and remainingAttempts 2, the text is the incorrect-PIN
                // message formatted with 2. With remainingAttempts 0, it falls through to the
                // temporary-lock message.
                info.permanent -> ResourceMessages.formatMessage(R.string.crossx_error_migration_pin_locked_permanent)
                info.remainingAttempts > 0 -> ResourceMessages.formatMessage(
                    R.string.crossx_error_migration_pin_incorrect_remaining,
                    info.remainingAttempts
                )
                else -> ResourceMessages.formatMessage(R.string.crossx_error_migration_pin_locked_temporary)
            }
        }
    )

    /**
     * Both arguments are optional, so this variant can be built from full attempt info, from a
     * plain details string, or from neither; with neither, it shows the generic temporary-lock
     * text.
     */
    class PasswordLocked(
        val info: MigrationPinFailureInfo? = null,
        details: String? = null
    ) : CROSSxError(
        errorCode = "PASSWORD_LOCKED",
        code = -10031,
        descriptionSupplier = {
            when {
                // Each info check repeats the null test because info is nullable. When info is
                // null, the chain skips straight to the details check.
                info != null && info.permanent -> ResourceMessages.formatMessage(R.string.crossx_error_password_locked_permanent)
                info != null && info.remainingAttempts > 0 -> ResourceMessages.formatMessage(
                    R.string.crossx_error_password_incorrect_remaining,
                    info.remainingAttempts
                )
                // This branch gives the same text as the final else, but placing it before the
                // details check means a known lock expiry takes precedence over any details
                // string. For example, info with remainingAttempts 0 and lockExpiresAt 0, together
                // with details "locked", reaches the next branch and shows the details.
                info != null && info.lockExpiresAt > 0 -> ResourceMessages.formatMessage(R.string.crossx_error_password_locked_temporary)
                // isNullOrBlank treats null, empty and whitespace-only details alike, so all of
                // them fall through to the generic temporary-lock text.
                !details.isNullOrBlank() -> ResourceMessages.formatMessage(R.string.crossx_error_password_locked, details)
                else -> ResourceMessages.formatMessage(R.string.crossx_error_password_locked_temporary)
            }
        }
    )

    data object WalletPasswordRequired : CROSSxError(
        errorCode = "WALLET_PASSWORD_REQUIRED",
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_wallet_password_required) }
    )

    data object WalletPasswordChanged : CROSSxError(
        errorCode = "WALLET_PASSWORD_CHANGED",
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_wallet_password_changed) }
    )

    /**
     * Shares the numeric code -10031 with PasswordLocked, so errorCode, not code, tells the two
     * apart.
     */
    class WalletPinFailed(
        val info: MigrationPinFailureInfo
    ) : CROSSxError(
        errorCode = "WALLET_PIN_FAILED",
        code = -10031,
        descriptionSupplier = {
            when {
                // Uses the same order as MigrationPinFailed, except the last case hands
                // lockExpiresAt to TimeFormatUtils.formatLockMessage instead of a fixed string.
                // The wording is therefore computed from that timestamp each time the message is
                // read.
                info.permanent -> ResourceMessages.formatMessage(R.string.crossx_error_wallet_pin_locked_permanent)
                info.remainingAttempts > 0 -> ResourceMessages.formatMessage(
                    R.string.crossx_error_wallet_pin_incorrect_remaining,
                    info.remainingAttempts
                )
                else -> TimeFormatUtils.formatLockMessage(info.lockExpiresAt)
            }
        }
    )

    data object MigrationRequired : CROSSxError(
        errorCode = "MIGRATION_REQUIRED",
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_migration_required) }
    )

    data object WalletInconsistentState : CROSSxError(
        errorCode = "WALLET_INCONSISTENT_STATE",
        code = -10030,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_wallet_inconsistent_state) }
    )

    class WeakPin(
        details: String,
        apiCode: Int = -10029
    ) : CROSSxError(
        errorCode = "WEAK_PIN",
        code = apiCode,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_weak_pin, details) }
    )

    class InvalidAddressName(details: String) : CROSSxError(
        errorCode = "INVALID_ADDRESS_NAME",
        code = -10035,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_invalid_address_name, details) }
    )

    /**
     * Variants such as this one pass no code, so code is null and only errorCode identifies them
     * to callers.
     */
    class SignFailed(details: String) : CROSSxError(
        errorCode = "SIGN_FAILED",
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_sign_failed, details) }
    )

    class BiometricInvalidated(details: String) : CROSSxError(
        errorCode = "BIOMETRIC_INVALIDATED",
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_auth_failed, details) }
    )

    /**
     * cause is both overridden here and passed to the base constructor, so the property and
     * Throwable.getCause return the same value, which may be null.
     */
    class StorageUnavailable(
        details: String,
        override val cause: Throwable? = null
    ) : CROSSxError(
        errorCode = "STORAGE_UNAVAILABLE",
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_storage_unavailable, details) },
        cause = cause
    )

    class TransactionFailed(details: String) : CROSSxError(
        errorCode = "TRANSACTION_FAILED",
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_transaction_failed, details) }
    )

    class Timeout(details: String) : CROSSxError(
        errorCode = "TIMEOUT",
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_timeout, details) }
    )

    /**
     * The fully qualified name is required because, inside this class, the simple name
     * NetworkError resolves to this nested variant. code is copied from the cause only when the
     * cause is an ApiError; any other cause leaves code null.
     */
    class NetworkError(cause: Throwable) : CROSSxError(
        errorCode = "NETWORK_ERROR",
        code = (cause as? io.galdator.crossxsdk.core.types.NetworkError.ApiError)?.code,
        descriptionSupplier = {
            ResourceMessages.formatMessage(
                R.string.crossx_error_network_error,
                cause.message ?: ""
            )
        },
        cause = cause
    )

    class InvalidConfig(details: String) : CROSSxError(
        errorCode = "INVALID_CONFIG",
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_invalid_config, details) }
    )

    class AddressNotFoundInCache(details: String) : CROSSxError(
        errorCode = "ADDRESS_NOT_FOUND_IN_CACHE",
        code = -10011,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_address_not_found_in_cache, details) }
    )

    /**
     * A cause without a message is formatted with an empty string rather than the text null.
     * NetworkError and OAuthFailed handle a missing cause message the same way.
     */
    class Unknown(cause: Throwable) : CROSSxError(
        errorCode = "UNKNOWN_ERROR",
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_unknown, cause.message ?: "") },
        cause = cause
    )

    data object NotImplemented : CROSSxError(
        errorCode = "NOT_IMPLEMENTED",
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_not_implemented) }
    )

    class OAuthFailed(cause: Throwable) : CROSSxError(
        errorCode = "OAUTH_ERROR",
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_oauth_failed, cause.message ?: "") },
        cause = cause
    )

    data object HmacSignatureRequired : CROSSxError(
        errorCode = "HMAC_SIGNATURE_REQUIRED",
        code = -10040,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_hmac_signature_required) }
    )

    class HmacVerificationFailed(details: String) : CROSSxError(
        errorCode = "HMAC_VERIFICATION_FAILED",
        code = -10041,
        descriptionSupplier = { ResourceMessages.formatMessage(R.string.crossx_error_hmac_verification_failed, details) }
    )
}
