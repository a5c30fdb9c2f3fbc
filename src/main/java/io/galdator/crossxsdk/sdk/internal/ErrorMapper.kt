/*
 * Converts any throwable into the typed CROSSxError hierarchy. Errors that are already typed pass
 * through unchanged, and known exception families map to fixed branches. Gateway API errors are
 * routed through apiErrorToCrossxError, which chooses a branch by numeric code. In both `when`
 * blocks the first matching branch wins, so narrower cases must stay above broader ones.
 */
package io.galdator.crossxsdk.sdk.internal

import io.galdator.crossxsdk.core.services.NoTokensAvailable
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.NetworkError
import io.galdator.crossxsdk.core.types.OAuthError
import io.galdator.crossxsdk.core.utils.GatewayResponseParser

/**
 * Maps arbitrary throwables (gateway transport, business errors, OAuth errors,
 * authentication failures, etc.) onto the typed [CROSSxError] hierarchy.
 */
object ErrorMapper {

    /**
     * UserCancelled must come before the general OAuthError check, and Unauthorized and ApiError
     * before the general NetworkError check; otherwise the broader branch would catch them. For
     * example, an ApiError with code -10005 becomes WalletNotFound, while any other NetworkError
     * is wrapped as CROSSxError.NetworkError.
     */
    fun toCrossxError(throwable: Throwable): CROSSxError {
        // Already a typed SDK error.
        if (throwable is CROSSxError) return throwable

        // A null message on an IllegalArgumentException or IllegalStateException gets a fixed
        // fallback text, so InvalidConfig always carries a string. Anything unmatched is wrapped
        // in Unknown, which keeps the original throwable.
        return when (throwable) {
            is NoTokensAvailable -> CROSSxError.NotAuthenticated

            is OAuthError.UserCancelled -> CROSSxError.UserRejected
            is OAuthError -> CROSSxError.OAuthFailed(throwable)

            is NetworkError.Unauthorized -> CROSSxError.NotAuthenticated
            is NetworkError.ApiError -> apiErrorToCrossxError(throwable)
            is NetworkError -> CROSSxError.NetworkError(throwable)

            is IllegalArgumentException ->
                CROSSxError.InvalidConfig(throwable.message ?: "invalid argument")
            is IllegalStateException ->
                CROSSxError.InvalidConfig(throwable.message ?: "invalid state")

            else -> CROSSxError.Unknown(throwable)
        }
    }

    /**
     * Map a server-side API error code (delivered through `NetworkError.ApiError`)
     * onto the matching `CROSSxError` branch.
     */
    fun apiErrorToCrossxError(error: NetworkError.ApiError): CROSSxError {
        // The server's apiMessage is preferred. For example, code -10020 with a null apiMessage
        // yields the text "API code=-10020".
        val msg = error.apiMessage ?: "API code=${error.code}"
        // Some branches drop msg, so -10002 ends up identical to an Unauthorized network error.
        // PrepareFailed, PrepareMismatch and WeakPin keep the code so callers can tell sibling
        // codes apart. For -10027, an unparseable raw body falls back to NetworkError, and for
        // -10031 it falls back to a message-only PasswordLocked. Any code not listed, such as
        // -10009, is wrapped as NetworkError.
        return when (error.code) {
            // Request / auth / address
            -10001 -> CROSSxError.RequestBindingFailed(msg)
            -10002 -> CROSSxError.NotAuthenticated
            -10003 -> CROSSxError.InternalServerError(msg)

            // Wallet / signer / broadcast
            -10004 -> CROSSxError.WalletAlreadyExists
            -10005 -> CROSSxError.WalletNotFound
            -10006 -> CROSSxError.SignerCommunicationFailed(msg)
            -10007 -> CROSSxError.BroadcastFailed(msg)
            -10008 -> CROSSxError.OperationInProgress
            -10010 -> CROSSxError.CloudRecoveryFailed(msg)
            -10011 -> CROSSxError.AddressNotFoundInCache(msg)
            -10012 -> CROSSxError.MigrationBackupExists
            -10013 -> CROSSxError.WithdrawFailed(msg)

            // Prepare-TX family
            -10014 -> CROSSxError.PrepareFailed(msg, -10014)
            -10015 -> CROSSxError.PrepareFailed(msg, -10015)
            -10019 -> CROSSxError.PrepareFailed(msg, -10019)
            -10016 -> CROSSxError.PrepareExpired
            -10017 -> CROSSxError.PrepareMismatch(msg, -10017)
            -10018 -> CROSSxError.PrepareMismatch(msg, -10018)

            // Chain / project / app
            -10020 -> CROSSxError.UnsupportedChain(msg)
            -10021 -> CROSSxError.InvalidChainId(msg)
            -10022 -> CROSSxError.ProjectNotWhitelisted(msg)
            -10023 -> CROSSxError.ProjectIdMissing
            -10024 -> CROSSxError.AppIdentifierMissing
            -10025 -> CROSSxError.InvalidAppType(msg)
            -10026 -> CROSSxError.DomainChainIdMismatch(msg)

            // Migration
            -10027 -> GatewayResponseParser.parseMigrationPinFailure(error.raw)
                ?.let { CROSSxError.MigrationPinFailed(it) }
                ?: CROSSxError.NetworkError(error)

            // Password / PIN
            -10028 -> CROSSxError.InvalidPassword
            -10029 -> CROSSxError.WeakPin(msg, -10029)
            -10030 -> CROSSxError.WalletInconsistentState
            -10031 -> GatewayResponseParser.parsePasswordStatus(error.raw)
                ?.let { CROSSxError.PasswordLocked(info = it) }
                ?: CROSSxError.PasswordLocked(details = msg)
            -10032 -> CROSSxError.WeakPin(msg, -10032)

            // Address name / HMAC
            -10035 -> CROSSxError.InvalidAddressName(msg)
            -10040 -> CROSSxError.HmacSignatureRequired
            -10041 -> CROSSxError.HmacVerificationFailed(msg)

            // Fallback — keep specifics on the underlying ApiError
            else -> CROSSxError.NetworkError(error)
        }
    }
}
