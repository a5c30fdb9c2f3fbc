/*
 * Runs an OAuth sign-in through a Custom Tabs web-auth session, presenting from the host's
 * foreground Activity when one exists. When a foreground Activity exists, the requested provider
 * becomes a provider choice, asking the user through a sign-in dialog when the provider is All.
 * For Apple, the auth URL path is then rewritten before the browser session starts. Results come
 * back through the session's suspended start, which completes when a callback URL is passed to
 * handleCallbackUrl. Session errors are mapped to OAuthError values, and other failures are logged
 * and rethrown.
 */
package io.galdator.crossxsdk.adapters.oauth

import android.app.Activity
import android.content.Context
import android.net.Uri
import io.galdator.crossxsdk.core.ports.LoggerPort
import io.galdator.crossxsdk.core.ports.NoopLogger
import io.galdator.crossxsdk.core.ports.OAuthPort
import io.galdator.crossxsdk.core.types.OAuthCallbackResult
import io.galdator.crossxsdk.core.types.OAuthError
import io.galdator.crossxsdk.core.types.SDKSignInProvider
import io.galdator.crossxsdk.sdk.ui.signin.SignInDialogCoordinator
import io.galdator.crossxsdk.sdk.ui.signin.SignInProviderChoice
import io.galdator.crossxwebkit.CustomTabsWebAuthAdapter
import io.galdator.crossxwebkit.SecureBrowserOpenUrl
import io.galdator.crossxwebkit.WebAuthError
import io.galdator.crossxwebkit.WebAuthResult

/** Chrome Custom Tabs OAuth adapter that launches from the current foreground Activity when available. */
class ActivityCustomTabsOAuthAdapter(
    private val activityProvider: ActivityProvider,
    private val fallbackContext: Context? = null,
    private val logger: LoggerPort = NoopLogger,
    private val secureBrowserOpenUrl: SecureBrowserOpenUrl = SecureBrowserOpenUrl(),
) : OAuthPort {
    /**
     * The webkit's own ActivityProvider interface is adapted to forward to the injected provider,
     * so the session asks for the foreground Activity only when it launches.
     */
    private val webAuthSession = CustomTabsWebAuthAdapter(
        activityProvider = object : io.galdator.crossxwebkit.ActivityProvider {
            override fun currentActivity(): Activity? = activityProvider.currentActivity()
        },
        fallbackContext = fallbackContext,
        secureBrowserOpenUrl = secureBrowserOpenUrl,
    )

    override suspend fun openAuthFlow(
        authUrl: String,
        callbackScheme: String,
        provider: SDKSignInProvider,
    ): OAuthCallbackResult {
        // A null Activity skips both the dialog and the URL rewrite, so the original authUrl is
        // opened unchanged from fallbackContext.
        return try {
            var resolvedAuthUrl = authUrl
            val activity = activityProvider.currentActivity()
            if (activity == null) {
                logger.warn(TAG, "OAuth: no foreground Activity; falling back to applicationContext", null)
            } else {
                val choice = when (provider) {
                    SDKSignInProvider.Google -> SignInProviderChoice.Google
                    SDKSignInProvider.Apple -> SignInProviderChoice.Apple
                    // The dialog result is nullable, and a null result (the user dismissed it)
                    // becomes UserCancelled before any browser is opened.
                    SDKSignInProvider.All -> SignInDialogCoordinator.show(activity)
                } ?: throw OAuthError.UserCancelled

                val resolvedUri = resolveProviderAuthUri(authUrl = authUrl, choice = choice)
                resolvedAuthUrl = resolvedUri.toString()
                logger.debug(TAG, "OAuth: launching CrossWebAuthKit from Activity=${activity.javaClass.simpleName}")
            }
            // The session always starts as ephemeral, and this call suspends until a callback
            // arrives, the flow is cancelled or the launch fails.
            val callback = webAuthSession.start(resolvedAuthUrl, callbackScheme, ephemeralBrowserSession = true)
            callback.toOAuthCallbackResult()
        } catch (error: WebAuthError) {
            when (error) {
                is WebAuthError.Cancelled -> {
                    logger.debug(TAG, "OAuth: user cancelled pre-auth sign-in sheet")
                    throw OAuthError.UserCancelled
                }
                is WebAuthError.PresentationFailed -> {
                    logger.error(TAG, "OAuth: failed to start CrossWebAuthKit (${error.message})", error)
                    throw OAuthError.FailedToStart
                }
                is WebAuthError.NoToken -> throw OAuthError.NoToken
                is WebAuthError.ServerError -> throw OAuthError.ServerError(error.errorCode, error.message ?: "")
                else -> throw error
            }
        } catch (error: OAuthError.UserCancelled) {
            logger.debug(TAG, "OAuth: user cancelled pre-auth sign-in sheet")
            throw error
        } catch (error: Throwable) {
            logger.error(
                TAG,
                "OAuth: CrossWebAuthKit failed (${error.javaClass.simpleName}: ${error.message})",
                error,
            )
            throw error
        }
    }

    override fun handleCallbackUrl(url: String): Boolean = webAuthSession.handleCallbackUrl(url)
    override fun closeAuthFlow() {
        webAuthSession.cancel()
    }

    fun currentActivity(): Activity? = activityProvider.currentActivity()

    /**
     * Only Apple changes the URL, and query and other parts survive buildUpon. For example,
     * /auth/google becomes /auth/apple, /auth/apple stays the same, an empty path becomes /apple,
     * and /auth becomes /auth/apple.
     */
    private fun resolveProviderAuthUri(
        authUrl: String,
        choice: SignInProviderChoice,
    ): Uri {
        val uri = Uri.parse(authUrl)
        if (choice != SignInProviderChoice.Apple) {
            return uri
        }
        val currentPath = uri.path.orEmpty()
        val replacedPath = when {
            currentPath.endsWith("/google") -> currentPath.removeSuffix("/google") + "/apple"
            currentPath.endsWith("/apple") -> currentPath
            currentPath.isBlank() -> "/apple"
            else -> "$currentPath/apple"
        }
        return uri.buildUpon().path(replacedPath).build()
    }

    /**
     * Copies the webkit result field by field into the SDK's own result type, so callers never
     * depend on the webkit class.
     */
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

    /**
     * Every log line from this adapter uses this single tag.
     */
    private companion object {
        const val TAG = "CROSSxSDK"
    }
}
