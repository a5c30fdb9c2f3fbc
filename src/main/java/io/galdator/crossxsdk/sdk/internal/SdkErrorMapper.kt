/*
 * Turns any throwable into a CROSSxError so that callers deal with a single error type, and
 * existing CROSSxError values pass through unchanged.
 */
package io.galdator.crossxsdk.sdk.internal

import io.galdator.crossxsdk.core.services.TokenStoreError
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.NetworkError
import io.galdator.crossxsdk.core.types.OAuthError

internal object SdkErrorMapper {
    /**
     * Branches are tried from top to bottom. UserCancelled and Unauthorized must stay above their
     * general OAuthError and NetworkError parents, or they would be wrapped instead.
     */
    fun toCrossxError(throwable: Throwable): CROSSxError =
        when (throwable) {
            is CROSSxError -> throwable
            is TokenStoreError.NoTokensAvailable -> CROSSxError.NotAuthenticated
            is OAuthError.UserCancelled -> CROSSxError.UserCancelled
            is OAuthError -> CROSSxError.OAuthFailed(throwable)
            is NetworkError.Unauthorized -> CROSSxError.NotAuthenticated
            is NetworkError -> CROSSxError.NetworkError(throwable)
            is IllegalArgumentException -> CROSSxError.InvalidConfig(throwable.message ?: "invalid argument")
            is IllegalStateException -> CROSSxError.InvalidConfig(throwable.message ?: "invalid state")
            else -> CROSSxError.Unknown(throwable)
        }
}
