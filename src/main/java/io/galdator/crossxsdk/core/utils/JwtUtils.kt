/*
 * Reads claims from a JWT's middle (payload) segment by splitting on dots, base64url-decoding it
 * and parsing the JSON, without checking the signature. getProviderUid and getEmail both start
 * from decodeJwtPayload. getProviderUid then looks inside firebase.identities and picks the
 * google.com or apple.com entry from a normalized provider name. Every failure along the way
 * yields null rather than throwing.
 */
package io.galdator.crossxsdk.core.utils

import java.util.Base64
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Helpers for decoding Firebase ID-token claims without a third-party JWT library. */
internal object JwtUtils {
    /**
     * Returns the first non-blank identity for the chosen provider, or null when the payload or
     * its firebase.identities object is absent.
     */
    fun getProviderUid(
        firebaseIdToken: String,
        provider: String?,
    ): String? {
        val payload = decodeJwtPayload(firebaseIdToken) ?: return null
        val identities =
            payload
                ?.let { JsonUtils.getJsonObject(it, "firebase") }
                ?.let { JsonUtils.getJsonObject(it, "identities") } ?: return null
        // A provider passed by the caller wins over the token's sign_in_provider claim, so a
        // non-empty unrecognized value such as "github" leaves matchedKey null without consulting
        // the token.
        val normalizedProvider = normalizeProvider(provider) ?: getSignInProvider(firebaseIdToken)
        val matchedKey =
            when (normalizedProvider) {
                "google" -> "google.com"
                "apple" -> "apple.com"
                else -> null
            }
        matchedKey?.let { key -> getFirstStringValue(identities[key]) }?.let { return it }

        // The fallback checks google.com before apple.com, so a token carrying both identities
        // returns the Google one.
        return getFirstStringValue(identities["google.com"])
            ?: getFirstStringValue(identities["apple.com"])
    }

    internal fun getSignInProvider(firebaseIdToken: String): String? {
        val provider =
            decodeJwtPayload(firebaseIdToken)
                ?.let { JsonUtils.getJsonObject(it, "firebase") }
                ?.let { JsonUtils.getString(it, "sign_in_provider") }
                ?.trim()
                .orEmpty()
        // An absent or blank claim gives null; anything else is normalized, e.g. " Google.com "
        // becomes "google".
        return provider.takeIf { it.isNotEmpty() }?.let { normalizeProvider(it) }
    }

    fun getEmail(firebaseIdToken: String): String? =
        decodeJwtPayload(firebaseIdToken)
            ?.let { JsonUtils.getString(it, "email") }
            ?.trim()
            ?.takeIf { it.isNotEmpty() }

    private fun decodeJwtPayload(jwt: String): JsonObject? {
        val payload =
            jwt.split(".").getOrNull(1)
                ?: return null
        // Malformed base64 throws inside the decoder and becomes null here, and a payload that
        // parses but is not a JSON object is also null on the next line.
        val payloadJson = runCatching { String(base64UrlDecode(payload), Charsets.UTF_8) }.getOrNull() ?: return null
        return runCatching { JsonUtils.json.parseToJsonElement(payloadJson).jsonObject }.getOrNull()
    }

    private fun getFirstStringValue(element: JsonElement?): String? {
        if (element == null) return null
        return when (element) {
            is JsonPrimitive ->
                element.contentOrNull
                    ?.trim()
                    ?.takeIf { it.isNotEmpty() }

            is JsonArray ->
                element
                    .firstOrNull()
                    ?.jsonPrimitive
                    ?.contentOrNull
                    ?.trim()
                    ?.takeIf { it.isNotEmpty() }

            else -> null
        }
    }

    /**
     * Unrecognized values come back trimmed but in their original case, and a blank value gives
     * null.
     */
    private fun normalizeProvider(value: String?): String? {
        val raw = value?.trim() ?: return null
        return when (raw.lowercase()) {
            "google.com", "google" -> "google"
            "apple.com", "apple" -> "apple"
            else ->
                raw.takeIf { it.isNotEmpty() }
        }
    }

    private fun base64UrlDecode(value: String): ByteArray {
        val normalized =
            value
                .replace('-', '+')
                .replace('_', '/')
                .let { input ->
                    val padding = input.length % 4
                    // Restores stripped padding: a 22-character segment has remainder 2, so "=="
                    // is appended.
                    if (padding == 0) input else input + "=".repeat(4 - padding)
                }
        return Base64.getDecoder().decode(normalized)
    }
}
