/*
 * Runs an OAuth sign-in in a Custom Tabs web-auth session launched only from the given Context,
 * without an Activity or provider selection. The auth URL is passed to the session unchanged. The
 * suspended openAuthFlow completes once handleCallbackUrl hands the session a matching callback,
 * or once closeAuthFlow cancels it. Webkit errors are translated into the SDK's OAuthError values.
 */
package io.galdator.crossxsdk.adapters.oauth

import android.content.Context
import io.galdator.crossxsdk.core.ports.OAuthPort
import io.galdator.crossxsdk.core.types.OAuthCallbackResult
import io.galdator.crossxsdk.core.types.OAuthError
import io.galdator.crossxsdk.core.types.SDKSignInProvider
import io.galdator.crossxwebkit.CustomTabsWebAuthAdapter
import io.galdator.crossxwebkit.SecureBrowserOpenUrl
import io.galdator.crossxwebkit.WebAuthError
import io.galdator.crossxwebkit.WebAuthResult

/** Chrome Custom Tabs OAuth adapter. No Activity context required. */
class CustomTabsOAuthAdapter(
    private val context: Context,
    private val secureBrowserOpenUrl: SecureBrowserOpenUrl = SecureBrowserOpenUrl(),
) : OAuthPort {
    /**
     * No Activity provider is given, so every launch uses the supplied context.
     */
    private val webAuthSession = CustomTabsWebAuthAdapter(
        fallbackContext = context,
        secureBrowserOpenUrl = secureBrowserOpenUrl,
    )

    override suspend fun openAuthFlow(
        authUrl: String,
        callbackScheme: String,
        provider: SDKSignInProvider,
    ): OAuthCallbackResult {
        return try {
            val callback = webAuthSession.start(authUrl, callbackScheme, ephemeralBrowserSession = true)
            callback.toOAuthCallbackResult()
        } catch (error: WebAuthError) {
            // Each known WebAuthError maps to one OAuthError, with no logging. A server error
            // keeps its code, and its message defaults to an empty string when it is null. Other
            // webkit errors propagate unchanged.
            when (error) {
                is WebAuthError.Cancelled -> throw OAuthError.UserCancelled
                is WebAuthError.PresentationFailed -> throw OAuthError.FailedToStart
                is WebAuthError.NoToken -> throw OAuthError.NoToken
                is WebAuthError.ServerError -> throw OAuthError.ServerError(error.errorCode, error.message ?: "")
                else -> throw error
            }
        }
    }

    /**
     * Returns the session's answer on whether it consumed the URL, which is what resumes a pending
     * openAuthFlow.
     */
    override fun handleCallbackUrl(url: String): Boolean = webAuthSession.handleCallbackUrl(url)
    override fun closeAuthFlow() {
        webAuthSession.cancel()
    }

    private fun WebAuthResult.toOAuthCallbackResult(): OAuthCallbackResult {
        return OAuthCallbackResult(
            provider = provider,
            authCode = authCode,
            accessToken = accessToken,
            idToken = idToken,
            email = email,
            sub = sub,
            state = state,
        )
    }
}
