/*
 * Runs the Android OAuth pre-auth sign-in: signIn picks a sign-in brand for the requested
 * provider, rewrites the authorization URL's path for the Apple brand, opens it through
 * CrossWebAuthKit's Custom Tabs adapter and converts the callback into an OAuthCallbackResult.
 * withProviderPath, mapWebAuthError and toCallbackResult are helpers used only by signIn. Every
 * failure leaves signIn as a throw: WebAuthError becomes an OAuthError, a dismissed brand sheet
 * becomes OAuthError.UserCancelled, and anything else is logged and rethrown unchanged.
 */
package io.galdator.crossxsdk.adapters.oauth

import android.content.Context
import android.net.Uri
import io.galdator.crossxsdk.core.ports.Logger
import io.galdator.crossxsdk.core.ports.OAuthPort
import io.galdator.crossxsdk.core.types.OAuthCallbackResult
import io.galdator.crossxsdk.core.types.OAuthError
import io.galdator.crossxsdk.core.types.SDKSignInProvider
import io.galdator.crossxsdk.sdk.ui.signin.ComposeViewHelper
import io.galdator.crossxsdk.sdk.ui.signin.SignInBrand
import io.galdator.crossxwebkit.CustomTabsWebAuthAdapter
import io.galdator.crossxwebkit.SecureBrowserOpenUrl
import io.galdator.crossxwebkit.WebAuthError
import io.galdator.crossxwebkit.WebAuthResult

/**
 * OAuthAdapter — Android bridge from CROSSxSDK to CrossWebAuthKit
 *
 * Responsibilities of this class:
 *   - Add provider-specific path segments to shared auth URLs on Android.
 *   - Forward the caller's state value.
 *   - Convert CrossWebAuthKit results back into SDK models.
 *   - Map cancellations and failures to SDK OAuth errors.
 */
class OAuthAdapter(
    val activityProvider: ActivityProvider,
    context: Context?,
    private val logger: Logger
) : OAuthPort {

    /**
     * Built once per adapter and reused by every signIn call; Activity lookup goes through an
     * ActivityProviderAdapter wrapping this adapter, and the nullable context is passed on as
     * given.
     */
    private val webAuth = CustomTabsWebAuthAdapter(
        activityProvider = ActivityProviderAdapter(this),
        context = context,
        urlOpener = SecureBrowserOpenUrl(),
    )

    /**
     * Open CrossWebAuthKit for the given authorization URL.
     *
     * @param url Backend/frontend OAuth authorization URL.
     * @param state State value forwarded to CrossWebAuthKit.
     * @param provider Sign-in provider selected by the caller.
     * @return CrossWebAuthKit callback result mapped to SDK model.
     * @throws OAuthError when the user cancels or WebAuth cannot complete.
     * @throws Throwable Unchanged non-WebAuth throwables such as CancellationException.
     */
    suspend fun signIn(url: String, state: String, provider: SDKSignInProvider): OAuthCallbackResult =
        try {
            val activity = activityProvider.currentActivity()
            // Without a foreground Activity the brand sheet cannot be shown, so the raw URL is
            // launched with no path rewrite.
            val launchUrl = if (activity == null) {
                logger.logActivityUnavailable()
                url
            } else {
                // All shows the brand sheet and waits for the user's choice, while Google and Apple
                // pick a brand directly, so only the All branch can yield null.
                val brand: SignInBrand? = when (provider) {
                    SDKSignInProvider.All -> ComposeViewHelper.launchAndAwait(activity)
                    SDKSignInProvider.Google -> SignInBrand.Google
                    SDKSignInProvider.Apple -> SignInBrand.Apple
                }
                // A null brand counts as cancellation; this throw is caught by the UserCancelled
                // clause below, logged and rethrown.
                if (brand == null) {
                    throw OAuthError.UserCancelled
                }
                withProviderPath(url, brand).also {
                    logger.info(
                        "CROSSxSDK",
                        "OAuth: launching CrossWebAuthKit from Activity=${activity.javaClass.simpleName}",
                    )
                }.toString()
            }
            // Launch the Custom Tabs session and wait for the callback result.
            val result = webAuth.start(launchUrl, state, preferEphemeral = true)
            toCallbackResult(result)
        } catch (error: WebAuthError) {
            // mapWebAuthError always throws, and a throw from inside a catch block is not seen by
            // the later catch clauses, so the mapped OAuthError reaches the caller without the
            // generic error log.
            throw mapWebAuthError(error)
        } catch (error: OAuthError.UserCancelled) {
            logger.info("CROSSxSDK", "OAuth: user cancelled pre-auth sign-in sheet")
            throw error
        } catch (error: Throwable) {
            logger.error(
                "CROSSxSDK",
                "OAuth: CrossWebAuthKit failed (${error.javaClass.simpleName}: ${error.message})",
            )
            throw error
        }

    override suspend fun openAuthFlow(authUrl: String, callbackScheme: String, provider: SDKSignInProvider): OAuthCallbackResult =
        signIn(authUrl, callbackScheme, provider)

    override fun handleCallbackUrl(url: String): Boolean = webAuth.handleCallbackUrl(url)

    override fun closeAuthFlow() {
        webAuth.cancel()
    }

    private fun Logger.logActivityUnavailable() =
        info("CROSSxSDK", "OAuth: no foreground Activity; launching the auth URL without a brand sheet")

    /**
     * Add the provider-specific OAuth path segment on Android.
     *
     * @param url Original authorization URL from the backend/frontend.
     * @param provider Sign-in brand for the launch.
     * @return Provider-specific Uri for CrossWebAuthKit launch.
     * Thread: safe to call from any thread because it performs pure URL manipulation.
     */
    private fun withProviderPath(url: String, provider: SignInBrand): Uri {
        val uri = Uri.parse(url)
        if (provider != SignInBrand.Apple) return uri
        val path = uri.path.orEmpty()
        // Only the Apple brand reaches here. Examples: /oauth/google becomes /oauth/apple,
        // /oauth/apple is kept, an empty path becomes /apple, and /oauth becomes /oauth/apple;
        // buildUpon keeps the query and fragment.
        val providerPath = when {
            path.endsWith("/google") -> "${path.removeSuffix("/google")}/apple"
            path.endsWith("/apple") -> path
            path.isBlank() -> "/apple"
            else -> "$path/apple"
        }
        return uri.buildUpon().path(providerPath).build()
    }

    /**
     * Map CrossWebAuthKit errors and cancellations to SDK-owned OAuth pre-auth errors.
     *
     * @param error CrossWebAuthKit failure to normalize for SDK callers.
     * @return Never returns; always throws, rethrowing unmapped errors unchanged.
     */
    private fun mapWebAuthError(error: WebAuthError): Nothing = when (error) {
        is WebAuthError.Cancelled -> {
            logger.info("CROSSxSDK", "OAuth: user cancelled pre-auth sign-in sheet")
            throw OAuthError.UserCancelled
        }
        is WebAuthError.PresentationFailed -> {
            logger.error("CROSSxSDK", "OAuth: failed to start CrossWebAuthKit (${error.message})")
            // PresentationFailed is logged at error level and becomes FailedToStart; NoToken and
            // ServerError map one to one, with a null server message turned into an empty string,
            // and any other WebAuthError is rethrown unchanged.
            throw OAuthError.FailedToStart
        }
        is WebAuthError.NoToken -> throw OAuthError.NoToken
        is WebAuthError.ServerError -> throw OAuthError.ServerError(code = error.errorCode, description = error.message.orEmpty())
        else -> throw error
    }

    /**
     * Convert CrossWebAuthKit callback data into the SDK callback shape.
     *
     * @param result Provider token payload returned by CrossWebAuthKit.
     * @return SDK OAuth callback result.
     * Thread: pure mapping, callable from any thread.
     */
    private fun toCallbackResult(result: WebAuthResult) = OAuthCallbackResult(
        provider = result.provider,
        authCode = result.authCode,
        accessToken = result.accessToken,
        idToken = result.idToken,
        email = result.email,
        sub = result.sub,
        state = result.state,
    )

}
