/*
 * Runs the sign-in flow and restores a stored session. `execute` opens the OAuth flow, trades the
 * returned exchange token for backend tokens over HTTP, and checks the access JWT. It then loads
 * the tokens into `TokenStore` and writes them to storage, along with profile values from the
 * callback or the exchange token's payload. `restoreSession` reads the persisted tokens back into
 * `TokenStore` and checks them again, clearing storage when they fail. It then rebuilds the same
 * `AuthResult` from the stored keys, so both paths must agree on the storage key names written
 * here.
 */
package io.galdator.crossxsdk.core.usecases

import androidx.compose.runtime.internal.StabilityInferred
import io.galdator.crossxsdk.core.ports.CryptoPort
import io.galdator.crossxsdk.core.ports.HTTPMethod
import io.galdator.crossxsdk.core.ports.LoggerPort
import io.galdator.crossxsdk.core.ports.NetworkPort
import io.galdator.crossxsdk.core.ports.NoopLogger
import io.galdator.crossxsdk.core.ports.OAuthPort
import io.galdator.crossxsdk.core.ports.StoragePort
import io.galdator.crossxsdk.core.ports.TimePort
import io.galdator.crossxsdk.core.ports.WalletProviderPort
import io.galdator.crossxsdk.core.services.TokenStore
import io.galdator.crossxsdk.core.types.AuthResult
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.NetworkId
import io.galdator.crossxsdk.core.types.SDKConfig
import io.galdator.crossxsdk.core.types.SDKSignInProvider
import io.galdator.crossxsdk.core.types.UserInfo
import io.galdator.crossxsdk.core.utils.AuthApiParsers
import io.galdator.crossxsdk.core.utils.JsonUtils
import java.net.URLEncoder
import java.util.Base64
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Keeps no mutable state of its own; all session state lives in `tokenStore` and under the fixed
 * string keys in `storage`.
 */
@StabilityInferred(parameters = 0)
class SignInUseCase(
    private val crypto: CryptoPort,
    private val storage: StoragePort,
    private val network: NetworkPort,
    private val oauth: OAuthPort,
    private val walletProvider: WalletProviderPort,
    private val tokenStore: TokenStore,
    private val time: TimePort,
    private val config: SDKConfig,
    private val logger: LoggerPort = NoopLogger,
) {
    /**
     * Throws `CROSSxError.AuthFailed` if the callback has no exchange token or the backend access
     * token fails verification or is expired; errors from the OAuth, network or storage ports
     * propagate. Only the wallet lookup and the key deletions are tolerated when they fail.
     */
    suspend fun execute(
        provider: SDKSignInProvider = SDKSignInProvider.All,
    ): AuthResult {
        val authUrl = buildAuthUrl(provider)
        val callback = oauth.openAuthFlow(
            authUrl = authUrl,
            callbackScheme = config.callbackScheme,
            provider = provider,
        )

        // The exchange token is the only required callback field; every other callback value is
        // optional below.
        val firebaseIdToken = callback.exchangeToken ?: throw CROSSxError.AuthFailed("oauth callback missing exchange token")
        val backendTokens = exchangeForBackendToken(firebaseIdToken)

        // The backend access token is checked against the current time before anything is stored,
        // so a rejected token leaves storage untouched.
        val verify = crypto.verifyJwt(backendTokens.accessToken)
        if (!verify.valid || verify.payload.isExpired(time.nowEpochSeconds())) {
            throw CROSSxError.AuthFailed("invalid token")
        }

        // The expiry comes from the verified JWT payload, not from the `expiresAt` the login
        // response parsed.
        tokenStore.setTokens(
            accessToken = backendTokens.accessToken,
            refreshToken = backendTokens.refreshToken,
            expiresAt = verify.payload.exp,
        )

        // These two keys are what `restoreSession` requires; if either is missing or blank there,
        // no session is restored.
        storage.storeBytes(backendTokens.accessToken.encodeToByteArray(), "crossx_auth_token")
        storage.storeBytes(backendTokens.refreshToken.encodeToByteArray(), "crossx_refresh_token")
        // Clearing this flag marks the fresh tokens as not yet verified; a failed delete, for
        // example a missing key, must not abort sign-in, hence `runCatching`.
        runCatching { storage.removeValue("crossx_auth_session_verified") }

        // The fallback order is: the provider the callback reports, then the exchange token's
        // `firebase.sign_in_provider`, then the path of the requested provider. For example, with
        // no callback provider and `sign_in_provider` "apple.com", the result is "apple".
        val resolvedLoginType = callback.provider
            ?: extractLoginType(firebaseIdToken)
            ?: normalizeLoginPath(resolveLoginPath(provider))

        // Each optional value is either saved or its key deleted, so a value from an earlier
        // sign-in never survives into `restoreSession`.
        if (resolvedLoginType == null) {
            runCatching { storage.removeValue("crossx_user_login_type") }
        } else {
            storage.storeBytes(resolvedLoginType.encodeToByteArray(), "crossx_user_login_type")
        }

        val callbackEmail = callback.email ?: extractEmail(firebaseIdToken)
        if (callbackEmail == null) {
            runCatching { storage.removeValue("crossx_user_email") }
        } else {
            storage.storeBytes(callbackEmail.encodeToByteArray(), "crossx_user_email")
        }

        // Trimming and mapping an empty string to null turns a whitespace-only token into null, so
        // it is deleted rather than stored.
        val callbackAccessToken = callback.accessToken?.trim()?.ifEmpty { null }
        if (callbackAccessToken.isNullOrBlank()) {
            runCatching { storage.removeValue("crossx_oauth_access_token") }
        } else {
            storage.storeBytes(callbackAccessToken.encodeToByteArray(), "crossx_oauth_access_token")
        }

        val callbackIdToken = callback.idToken?.trim()?.ifEmpty { null }
        if (callbackIdToken.isNullOrBlank()) {
            runCatching { storage.removeValue("crossx_oauth_id_token") }
        } else {
            storage.storeBytes(callbackIdToken.encodeToByteArray(), "crossx_oauth_id_token")
        }

        val callbackState = callback.state?.trim()?.ifEmpty { null }
        if (callbackState.isNullOrBlank()) {
            runCatching { storage.removeValue("crossx_oauth_state") }
        } else {
            storage.storeBytes(callbackState.encodeToByteArray(), "crossx_oauth_state")
        }

        val callbackSub = callback.sub?.trim()?.ifEmpty { null }
        if (callbackSub.isNullOrBlank()) {
            runCatching { storage.removeValue("crossx_oauth_sub") }
        } else {
            storage.storeBytes(callbackSub.encodeToByteArray(), "crossx_oauth_sub")
        }

        // Only the Google identity is read from the exchange token; for any other provider the
        // user id key is cleared.
        val googleSub = extractGoogleSub(firebaseIdToken)
        if (googleSub.isNullOrBlank()) {
            runCatching { storage.removeValue("crossx_user_id") }
        } else {
            storage.storeBytes(googleSub.encodeToByteArray(), "crossx_user_id")
        }

        // A wallet failure does not fail the sign-in; the address is just left empty.
        val address = runCatching {
            walletProvider.getOrCreateWallet(verify.payload.sub, NetworkId.DEFAULT).address
        }.getOrNull()

        return AuthResult(
            success = true,
            walletAddress = address,
            user = UserInfo(
                id = verify.payload.sub,
                email = verify.payload.email ?: callbackEmail,
                loginType = resolvedLoginType,
                oauthAccessToken = callbackAccessToken,
                oauthIdToken = callbackIdToken,
                oauthSub = callbackSub ?: verify.payload.sub,
                oauthState = callbackState,
            ),
        )
    }

    /**
     * Returns null when there is no usable session, and otherwise the same `AuthResult` shape
     * `execute` produces, built from stored values.
     */
    suspend fun restoreSession(): AuthResult? {
        val token = storage.loadBytes("crossx_auth_token")?.let { it.decodeToString() }
        val refresh = storage.loadBytes("crossx_refresh_token")?.let { it.decodeToString() }

        // A blank stored token counts as absent, and both tokens must be present.
        if (token.isNullOrBlank() || refresh.isNullOrBlank()) {
            return null
        }

        // Reads the expiry without verification and tolerates a malformed token with a null
        // expiry, so `TokenStore` can still be loaded and decide validity itself.
        val expiresAt = runCatching { crypto.decodeJwt(token).exp }.getOrNull()
        tokenStore.setTokens(token, refresh, expiresAt)

        // Any exception from `validAccessToken` is treated the same as no valid token.
        val validToken = runCatching {
            tokenStore.validAccessToken()
        }.getOrNull()
        // This branch clears only the token keys and the verified flag; profile keys such as email
        // and login type remain. Deletes here are not wrapped, so a storage failure propagates to
        // the caller.
        if (validToken == null) {
            storage.removeValue("crossx_auth_token")
            storage.removeValue("crossx_refresh_token")
            storage.removeValue("crossx_auth_session_verified")
            tokenStore.clearTokens()
            return null
        }

        val verify = crypto.verifyJwt(validToken)

        // A token that `TokenStore` accepted but that fails signature or expiry checks clears
        // every key `execute` writes except `crossx_user_id`.
        if (!verify.valid || verify.payload.isExpired(time.nowEpochSeconds())) {
            storage.removeValue("crossx_auth_token")
            storage.removeValue("crossx_refresh_token")
            storage.removeValue("crossx_auth_session_verified")
            storage.removeValue("crossx_user_email")
            storage.removeValue("crossx_user_login_type")
            storage.removeValue("crossx_oauth_access_token")
            storage.removeValue("crossx_oauth_id_token")
            storage.removeValue("crossx_oauth_sub")
            storage.removeValue("crossx_oauth_state")
            tokenStore.clearTokens()
            return null
        }

        val address = runCatching {
            walletProvider.getOrCreateWallet(verify.payload.sub, NetworkId.DEFAULT).address
        }.getOrNull()

        // Stored values are trimmed and empty ones mapped to null, matching how `execute` filtered
        // them before saving.
        val loginType = storage.loadBytes("crossx_user_login_type")?.decodeToString()?.trim()?.ifEmpty { null }
        val callbackEmail = storage.loadBytes("crossx_user_email")?.decodeToString()?.trim()?.ifEmpty { null }
        val callbackAccessToken = storage.loadBytes("crossx_oauth_access_token")?.decodeToString()?.trim()?.ifEmpty { null }
        val callbackIdToken = storage.loadBytes("crossx_oauth_id_token")?.decodeToString()?.trim()?.ifEmpty { null }
        val callbackSub = storage.loadBytes("crossx_oauth_sub")?.decodeToString()?.trim()?.ifEmpty { null }
        val callbackState = storage.loadBytes("crossx_oauth_state")?.decodeToString()?.trim()?.ifEmpty { null }

        return AuthResult(
            success = true,
            walletAddress = address,
            user = UserInfo(
                id = verify.payload.sub,
                email = verify.payload.email ?: callbackEmail,
                loginType = loginType,
                oauthAccessToken = callbackAccessToken,
                oauthIdToken = callbackIdToken,
                oauthSub = callbackSub ?: verify.payload.sub,
                oauthState = callbackState,
            ),
        )
    }

    /**
     * Posts `{"auth_code":<token>,"login_type":"firebase"}` as JSON to `/cross-auth/social/login`
     * under `apiBaseUrl`. The response bytes are decoded as UTF-8 and handed to the shared parser,
     * whose failures propagate out of `execute`.
     */
    private suspend fun exchangeForBackendToken(firebaseIdToken: String): BackendTokens {
        val url = config.apiBaseUrl + "/cross-auth/social/login"
        val body = jsonEncode(
            mapOf(
                "auth_code" to firebaseIdToken,
                "login_type" to "firebase",
            ),
        )

        val response = network.request(
            url = url,
            method = HTTPMethod.POST,
            headers = mapOf("Content-Type" to "application/json"),
            body = body.encodeToByteArray(),
        )

        val jsonRaw = response.decodeToString()
        val parsed = AuthApiParsers.parseSocialLoginResponse(jsonRaw)
        return BackendTokens(
            accessToken = parsed.accessToken,
            refreshToken = parsed.refreshToken,
            expiresAt = parsed.expiresAt,
        )
    }

    /**
     * A trailing slash on the service URL is dropped before the path is appended. For example, a
     * base ending in "/" with `Google` gives base + "/google?redirectScheme=" + the form-encoded
     * scheme, where ":" becomes "%3A".
     */
    private fun buildAuthUrl(provider: SDKSignInProvider): String {
        val base = config.oauthServiceUrl.trimEnd('/')
        val path = resolveLoginPath(provider)
        return "$base$path?redirectScheme=${urlEncode(config.callbackScheme)}"
    }

    /**
     * `All` defers to the configured login path; the result also feeds the login-type fallback in
     * `execute`.
     */
    private fun resolveLoginPath(provider: SDKSignInProvider): String {
        return when (provider) {
            SDKSignInProvider.All -> config.resolvedLoginPath()
            SDKSignInProvider.Google -> "/google"
            SDKSignInProvider.Apple -> "/apple"
        }
    }

    private data class BackendTokens(
        val accessToken: String,
        val refreshToken: String,
        val expiresAt: Long?,
    )

    /**
     * Builds a flat JSON object of string values only. For example, `{a=x"y}` becomes
     * `{"a":"x\"y"}`, with entries joined by ", ".
     */
    private fun jsonEncode(map: Map<String, String>): String {
        return map.entries.joinToString(prefix = "{", postfix = "}") { (k, v) ->
            "\"${escapeJson(k)}\":\"${escapeJson(v)}\""
        }
    }

    /**
     * Backslashes are doubled first; done later, they would double the backslashes the quote and
     * control-character replacements insert.
     */
    private fun escapeJson(input: String): String {
        return input
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "\\t")
    }

    private fun urlEncode(input: String): String =
        URLEncoder.encode(input, Charsets.UTF_8.name())

    /**
     * Decodes the second dot-separated segment of the token as base64url JSON. Any decode or parse
     * failure, or a missing `firebase.identities` entry, yields null instead of throwing.
     */
    private fun extractGoogleSub(firebaseIdToken: String): String? {
        val parts = firebaseIdToken.split(".")
        if (parts.size < 2) return null

        val payloadJson = runCatching {
            String(base64UrlDecode(parts[1]), Charsets.UTF_8)
        }.getOrNull() ?: return null

        val payloadObj = runCatching { JsonUtils.parseObject(payloadJson) }.getOrNull() ?: return null
        val firebase = JsonUtils.getJsonObject(payloadObj, "firebase") ?: return null
        val identities = JsonUtils.getJsonObject(firebase, "identities") ?: return null
        // The key is the literal "google.com"; other identity providers under `identities` are
        // ignored.
        val google = identities["google.com"] ?: return null

        // The identity may be a single value or a list of values.
        return when (google) {
            is JsonPrimitive -> google.contentOrNull?.trim()?.ifEmpty { null }
            is JsonArray -> google.firstOrNull()?.jsonPrimitive?.contentOrNull?.trim()?.ifEmpty { null }
            else -> null
        }
    }

    /**
     * Reads `firebase.sign_in_provider` from the same payload segment; a missing or blank value
     * returns null so the caller's next fallback applies.
     */
    private fun extractLoginType(firebaseIdToken: String): String? {
        val parts = firebaseIdToken.split(".")
        if (parts.size < 2) return null

        val payloadJson = runCatching {
            String(base64UrlDecode(parts[1]), Charsets.UTF_8)
        }.getOrNull() ?: return null

        val payloadObj = runCatching { JsonUtils.parseObject(payloadJson) }.getOrNull() ?: return null
        val firebase = JsonUtils.getJsonObject(payloadObj, "firebase") ?: return null
        val signInProvider = JsonUtils.getString(firebase, "sign_in_provider")?.trim().orEmpty()
        if (signInProvider.isEmpty()) return null

        return normalizeProvider(signInProvider)
    }

    /**
     * Takes the top-level `email` claim, trimmed, or null if it is absent, blank or the payload
     * cannot be parsed.
     */
    private fun extractEmail(firebaseIdToken: String): String? {
        val parts = firebaseIdToken.split(".")
        if (parts.size < 2) return null

        val payloadJson = runCatching {
            String(base64UrlDecode(parts[1]), Charsets.UTF_8)
        }.getOrNull() ?: return null

        val payloadObj = runCatching { JsonUtils.parseObject(payloadJson) }.getOrNull() ?: return null
        return JsonUtils.getString(payloadObj, "email")?.trim()?.ifEmpty { null }
    }

    /**
     * Matching ignores case but unknown values keep their original case. For example, "Google.com"
     * gives "google", while "Password" stays "Password".
     */
    private fun normalizeProvider(raw: String): String? {
        return when (raw.trim().lowercase()) {
            "google.com", "google" -> "google"
            "apple.com", "apple" -> "apple"
            else -> raw.trim().ifEmpty { null }
        }
    }

    /**
     * Strips surrounding slashes before matching. For example, "/Google/" becomes "google", and
     * "/" becomes empty and returns null.
     */
    private fun normalizeLoginPath(path: String): String? {
        val normalized = path.trim().trim('/').lowercase()
        if (normalized.isEmpty()) return null
        return normalizeProvider(normalized)
    }

    /**
     * Maps the URL-safe alphabet to the standard one for `Base64.getDecoder()`. For example, a
     * 10-character segment has remainder 2 and gets "==" appended; a remainder-1 input gets "===",
     * which the decoder rejects, and callers catch that.
     */
    private fun base64UrlDecode(input: String): ByteArray {
        var s = input.replace('-', '+').replace('_', '/')
        // Restore the padding that base64url input leaves out.
        val rem = s.length % 4
        if (rem > 0) {
            s += "=".repeat(4 - rem)
        }

        return Base64.getDecoder().decode(s)
    }
}
