/*
 * Stand-in for io.galdator.crossxwebkit, the web-auth library that no registry serves: only the
 * members that the SDK calls, written from its callers. start opens the sign-in URL with an
 * ACTION_VIEW intent and suspends until handleCallbackUrl receives a URL with the callback
 * scheme, whose query and fragment parameters it returns; cancel ends it with Cancelled.
 */
package io.galdator.crossxwebkit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import java.net.URI
import java.net.URLDecoder
import kotlinx.coroutines.CompletableDeferred

/** Gives the foreground Activity to launch from. */
interface ActivityProvider {
    fun currentActivity(): Activity?

    fun addOnActivityResumedListener(listener: (Activity) -> Unit) {}

    fun removeOnActivityResumedListener(listener: (Activity) -> Unit) {}
}

/** Opens a URL in the browser. */
class SecureBrowserOpenUrl {
    fun open(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

/** Parameters of the callback URL. */
data class WebAuthResult(
    val provider: String? = null,
    val authCode: String? = null,
    val accessToken: String? = null,
    val idToken: String? = null,
    val email: String? = null,
    val sub: String? = null,
    val state: String? = null,
)

sealed class WebAuthError(message: String? = null) : Exception(message) {
    object Cancelled : WebAuthError("cancelled")

    class PresentationFailed(message: String?) : WebAuthError(message)

    object NoToken : WebAuthError("no token in callback")

    class ServerError(val errorCode: String, message: String?) : WebAuthError(message)
}

/**
 * One web sign-in at a time. The callers name the context and the opener two ways
 * (context/fallbackContext, urlOpener/secureBrowserOpenUrl), hence the aliases.
 */
class CustomTabsWebAuthAdapter(
    private val activityProvider: ActivityProvider? = null,
    context: Context? = null,
    urlOpener: SecureBrowserOpenUrl? = null,
    private val fallbackContext: Context? = context,
    private val secureBrowserOpenUrl: SecureBrowserOpenUrl = urlOpener ?: SecureBrowserOpenUrl(),
) {
    @Volatile private var pending: Pair<String, CompletableDeferred<WebAuthResult>>? = null

    /** An ephemeral session is not offered by a plain ACTION_VIEW, so the flags are not used. */
    suspend fun start(
        url: String,
        callbackScheme: String,
        ephemeralBrowserSession: Boolean = true,
        preferEphemeral: Boolean = ephemeralBrowserSession,
    ): WebAuthResult {
        val session = callbackScheme to CompletableDeferred<WebAuthResult>()
        pending?.second?.completeExceptionally(WebAuthError.Cancelled)
        pending = session
        try {
            val context = activityProvider?.currentActivity() ?: fallbackContext
                ?: throw WebAuthError.PresentationFailed("no context to open the browser from")
            try {
                secureBrowserOpenUrl.open(context, url)
            } catch (e: Exception) {
                throw WebAuthError.PresentationFailed(e.message)
            }
            return session.second.await()
        } finally {
            if (pending === session) pending = null
        }
    }

    /** Completes the pending start when [url] has its callback scheme; false otherwise. */
    fun handleCallbackUrl(url: String): Boolean {
        val (scheme, result) = pending ?: return false
        val uri = runCatching { URI(url) }.getOrNull() ?: return false
        if (!scheme.equals(uri.scheme, ignoreCase = true)) return false
        pending = null
        val p = params(uri.rawQuery) + params(uri.rawFragment)
        fun first(vararg keys: String) = keys.firstNotNullOfOrNull { p[it]?.takeIf(String::isNotBlank) }
        val error = first("error")
        if (error != null) {
            result.completeExceptionally(WebAuthError.ServerError(error, first("error_description", "message")))
            return true
        }
        val r = WebAuthResult(
            provider = first("provider"),
            authCode = first("auth_code", "authCode", "exchange_token", "exchangeToken", "code"),
            accessToken = first("access_token", "accessToken"),
            idToken = first("id_token", "idToken"),
            email = first("email"),
            sub = first("sub"),
            state = first("state"),
        )
        if (r.authCode == null && r.accessToken == null && r.idToken == null) {
            result.completeExceptionally(WebAuthError.NoToken)
        } else {
            result.complete(r)
        }
        return true
    }

    fun cancel() {
        pending?.second?.completeExceptionally(WebAuthError.Cancelled)
        pending = null
    }

    private fun params(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
}
