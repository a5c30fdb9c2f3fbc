/*
 * Turns an OAuth redirect URL into an OAuthCallbackResult by searching a fixed series of places a
 * token may sit. It checks the query string first, including a special "data" parameter that may
 * hold base64 or JSON, then the fragment, and finally any JSON embedded in the URL-decoded text.
 * Query strings and fragments become maps for the map extractor, and JSON payloads go to the JSON
 * extractor, which can recurse into a string "data" field. The key lists fix which aliases count
 * as each token kind. The object keeps no mutable state.
 */
package io.galdator.crossxsdk.core.utils

import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.core.types.OAuthCallbackResult
import io.galdator.crossxsdk.core.types.OAuthError
import java.net.URI
import java.net.URLDecoder
import java.util.Base64
import kotlinx.serialization.json.JsonObject

object OAuthCallbackParser {
    /**
     * Every key list is searched in order and the first non-blank match wins, so if both
     * "accessToken" and "token" are present, "accessToken" is used.
     */
    private val idTokenKeys = listOf("id_token", "idToken")
    private val accessTokenKeys = listOf("accessToken", "access_token", "token", "jwt")
    private val exchangeTokenKeys = listOf(
        "exchangeToken",
        "exchange_token",
        "authCode",
        "auth_code",
        "firebaseToken",
        "firebase_token",
        "firebaseIdToken",
        "firebase_id_token",
        "code"
    )

    /**
     * The first source that yields any field returns at once. A server error is raised from the
     * query only when a non-blank data parameter comes with a fail or error status. An "error"
     * entry in the fragment always raises one. NoToken is thrown only when every source comes up
     * empty.
     */
    fun extractResult(callbackUrl: String): OAuthCallbackResult {
        val parsed = runCatching { URI(callbackUrl) }.getOrElse {
            throw OAuthError.InvalidCallback(
                SDKStrings.get(R.string.crossx_oauth_unrecognized_url, callbackUrl)
            )
        }

        val queryParams = parseQuery(parsed.rawQuery)
        if (queryParams.isNotEmpty()) {
            val status = queryParams["status"]
            val dataParam = queryParams["data"]
            if (!dataParam.isNullOrBlank()) {
                if (status == "fail" || status == "error") {
                    throw OAuthError.ServerError(status ?: "error", tryDecode(queryParams["message"] ?: queryParams["error"] ?: "Unknown error"))
                }
                // If the data parameter yields nothing, the search falls through and reads the
                // whole query map instead.
                extractResultFromData(dataParam, queryParams["state"])?.let { return it }
            }

            extractResultFromMap(queryParams)?.let { return it }
        }

        if (!parsed.rawFragment.isNullOrBlank()) {
            val fragParams = parseQuery(parsed.rawFragment)
            fragParams["error"]?.let { error ->
                throw OAuthError.ServerError(error, fragParams["error_description"] ?: error)
            }
            extractResultFromMap(fragParams)?.let { return it }
        }

        // This is the last resort: the text from the first '{' to the end of the decoded URL is
        // parsed. Any trailing characters make the parse fail, which gives null here.
        val decoded = urlDecode(callbackUrl)
        val jsonStart = decoded.indexOf('{')
        if (jsonStart >= 0) {
            extractResultFromJson(decoded.substring(jsonStart))?.let { return it }
        }

        throw OAuthError.NoToken
    }

    /**
     * Only the exchange token counts here, so a callback that carries just an ID token still ends
     * in NoToken.
     */
    fun extractToken(callbackUrl: String): String {
        return extractResult(callbackUrl).exchangeToken ?: throw OAuthError.NoToken
    }

    /**
     * Base64 decoding is tried first. Its output is read as JSON, then as percent-encoded JSON,
     * then as an ID token when it starts with "eyJ". If none of these works, the raw value is
     * tried the same way after URL decoding.
     */
    private fun extractResultFromData(rawData: String, fallbackState: String?): OAuthCallbackResult? {
        decodeBase64(rawData)?.let { decoded ->
            extractResultFromJson(decoded, fallbackState)?.let { return it }
            if (decoded.contains('%')) {
                extractResultFromJson(urlDecode(decoded), fallbackState)?.let { return it }
            }
            if (decoded.startsWith("eyJ")) {
                return OAuthCallbackResult(idToken = decoded, state = fallbackState)
            }
        }

        val urlDecoded = urlDecode(rawData)
        extractResultFromJson(urlDecoded, fallbackState)?.let { return it }
        extractResultFromJson(rawData, fallbackState)?.let { return it }
        if (rawData.startsWith("eyJ")) return OAuthCallbackResult(idToken = rawData, state = fallbackState)
        if (urlDecoded.startsWith("eyJ")) return OAuthCallbackResult(idToken = urlDecoded, state = fallbackState)
        return null
    }

    /**
     * Each field is looked up in the nested "data" object first and only then at the top level.
     * State is chosen from the nested value, then the top-level value, then the value passed in.
     */
    private fun extractResultFromJson(jsonString: String, fallbackState: String? = null): OAuthCallbackResult? {
        val obj = runCatching { JsonUtils.parseObject(jsonString) }.getOrNull() ?: return null
        val dataObj = JsonUtils.getJsonObject(obj, "data")
        val topLevelState = JsonUtils.getString(obj, "state")?.trim()?.takeIf { it.isNotEmpty() }
        val nestedState = dataObj?.let { JsonUtils.getString(it, "state") }?.trim()?.takeIf { it.isNotEmpty() }
        val state = nestedState ?: topLevelState ?: fallbackState
        val provider = dataObj?.let { JsonUtils.getString(it, "provider") } ?: JsonUtils.getString(obj, "provider")
        val exchangeToken = extractExchangeToken(dataObj) ?: extractExchangeToken(obj)
        val accessToken = firstNonBlank(dataObj, accessTokenKeys) ?: firstNonBlank(obj, accessTokenKeys)
        val idToken = firstNonBlank(dataObj, idTokenKeys) ?: firstNonBlank(obj, idTokenKeys)
        val email = dataObj?.let { JsonUtils.getString(it, "email") } ?: JsonUtils.getString(obj, "email")
        val sub = dataObj?.let { JsonUtils.getString(it, "sub") } ?: JsonUtils.getString(obj, "sub")

        // A string "data" field overrides the fields gathered above. A value starting with "eyJ"
        // becomes the ID token, and other values are parsed as JSON with the current state as
        // fallback.
        val dataStr = JsonUtils.getString(obj, "data")?.takeIf { it.isNotBlank() }
        if (dataStr != null) {
            if (dataStr.startsWith("eyJ")) {
                return OAuthCallbackResult(provider, exchangeToken, accessToken, dataStr, email, sub, state)
            }
            extractResultFromJson(dataStr, state)?.let { return it }
        }

        // State alone is enough to produce a result, so a payload holding only state still stops
        // the caller's search.
        if (listOf(exchangeToken, accessToken, idToken, email, sub, provider, state).all { it.isNullOrBlank() }) {
            return null
        }

        return OAuthCallbackResult(
            provider?.trim()?.takeIf { it.isNotEmpty() },
            exchangeToken,
            accessToken?.trim()?.takeIf { it.isNotEmpty() },
            idToken?.trim()?.takeIf { it.isNotEmpty() },
            email?.trim()?.takeIf { it.isNotEmpty() },
            sub?.trim()?.takeIf { it.isNotEmpty() },
            state
        )
    }

    /**
     * As with JSON, any single field ends the search, so a query carrying only "state" means the
     * fragment is never examined.
     */
    private fun extractResultFromMap(values: Map<String, String>): OAuthCallbackResult? {
        val exchangeToken = extractExchangeToken(values)
        val idToken = firstNonBlank(values, idTokenKeys)
        val accessToken = firstNonBlank(values, accessTokenKeys)
        val email = values["email"]?.trim()?.takeIf { it.isNotEmpty() }
        val sub = values["sub"]?.trim()?.takeIf { it.isNotEmpty() }
        val provider = values["provider"]?.trim()?.takeIf { it.isNotEmpty() }
        val state = values["state"]?.trim()?.takeIf { it.isNotEmpty() }
        if (exchangeToken == null && idToken == null && accessToken == null &&
            email == null && sub == null && provider == null && state == null
        ) return null
        return OAuthCallbackResult(provider, exchangeToken, accessToken, idToken, email, sub, state)
    }

    /**
     * Pairs with no '=' or with an empty key are dropped, and later duplicates overwrite earlier
     * ones. Only values are URL-decoded. For example, "a=1&b&=x&a=2" gives {a=2}.
     */
    private fun parseQuery(raw: String?): Map<String, String> {
        if (raw.isNullOrBlank()) return emptyMap()
        return raw.split("&").mapNotNull {
            val idx = it.indexOf('=')
            if (idx <= 0) null else it.substring(0, idx) to urlDecode(it.substring(idx + 1))
        }.toMap()
    }

    /**
     * Base64url input is accepted by mapping '-' and '_' to '+' and '/' and then padding. A
     * 10-character input has r=2 and gets "==" added. Input with r=1 cannot decode and gives null.
     */
    private fun decodeBase64(input: String): String? {
        return runCatching {
            var b64 = input.replace('-', '+').replace('_', '/')
            val r = b64.length % 4
            if (r > 0) b64 += "=".repeat(4 - r)
            String(Base64.getDecoder().decode(b64), Charsets.UTF_8)
        }.getOrNull()
    }

    /**
     * A URL-decoded form is used when decoding changed the text. Otherwise base64 is tried, and
     * the input is returned unchanged if that fails too or gives no readable text (a plain word
     * such as "denied" also decodes as base64, into bytes that are not text).
     */
    private fun tryDecode(input: String): String {
        val decoded = urlDecode(input)
        return if (decoded != input) decoded
        else decodeBase64(input)?.takeIf { text -> text.none { it == '\uFFFD' || it.isISOControl() && !it.isWhitespace() } } ?: input
    }

    private fun firstNonBlank(obj: JsonObject?, keys: List<String>): String? {
        if (obj == null) return null
        return keys.firstNotNullOfOrNull { JsonUtils.getString(obj, it)?.trim()?.takeIf { v -> v.isNotEmpty() } }
    }

    private fun firstNonBlank(values: Map<String, String>, keys: List<String>): String? =
        keys.firstNotNullOfOrNull { values[it]?.trim()?.takeIf { v -> v.isNotEmpty() } }

    private fun extractExchangeToken(obj: JsonObject?): String? =
        sanitizeExchangeToken(firstNonBlank(obj, exchangeTokenKeys))

    private fun extractExchangeToken(values: Map<String, String>): String? =
        sanitizeExchangeToken(firstNonBlank(values, exchangeTokenKeys))

    // Status words and short all-digit codes are not treated as exchange tokens.
    private fun sanitizeExchangeToken(value: String?): String? {
        val normalized = value?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        if (normalized.equals("success", ignoreCase = true) || normalized.equals("error", ignoreCase = true)) return null
        // For example, "123456" is rejected and "1234567" is kept.
        if (normalized.all { it.isDigit() } && normalized.length <= 6) return null
        return normalized
    }

    /**
     * '+' becomes a space, and a malformed percent escape makes the decoder throw, in which case
     * the input comes back unchanged.
     */
    private fun urlDecode(input: String): String =
        runCatching { URLDecoder.decode(input, Charsets.UTF_8) }.getOrElse { input }
}
