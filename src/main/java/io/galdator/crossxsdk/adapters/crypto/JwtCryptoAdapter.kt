/*
 * Decodes and checks JWTs, and also offers AES-GCM encryption and secure random bytes. verifyJwt
 * first decodes the payload claims, then checks the signature against a JWKS loaded lazily through
 * the injected URL provider and fetcher. The JWKS is cached after the first successful load, while
 * a missing URL turns signature checks off for the rest of the instance's life. When no key set is
 * available the token is accepted on expiry alone. ES256 signatures arrive as raw R||S bytes and
 * are converted to DER before Java's Signature API checks them.
 */
package io.galdator.crossxsdk.adapters.crypto

import android.util.Log
import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.core.ports.CryptoProvider
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.JWTPayload
import io.galdator.crossxsdk.core.types.JWTVerifyResult
import io.galdator.crossxsdk.core.types.SDKEnvironment
import io.galdator.crossxsdk.core.utils.JsonUtils
import io.galdator.crossxsdk.core.utils.ResourceMessages
import java.security.SecureRandom
import java.security.Signature
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Both constructor parameters can be replaced, for example in tests. The default fetcher turns a
 * null body into an empty string, which loadJwks then treats as a missing endpoint.
 */
class JwtCryptoAdapter(
    private val jwksUrlProvider: () -> String = { defaultJwksUrl() },
    private val jwksFetcher: suspend (String) -> String = { url -> JwkUrlFetcher(url).fetch().orEmpty() }
) : CryptoProvider {
    // This one generator serves both the encryption IVs and randomBytes.
    private val secureRandom = SecureRandom()
    // Ensures that only one coroutine at a time resolves the URL, fetches and parses the JWKS.
    private val mutex = Mutex()

    // These fields are volatile so that loadJwks can read them on its fast path without taking the
    // mutex.
    @Volatile
    private var cachedJwks: JwkSet? = null

    // Once this is set it is never cleared, so every later call skips the signature check without
    // fetching.
    @Volatile
    private var jwksFallback = false

    override suspend fun verifyJwt(token: String): JWTVerifyResult {
        // Decoding runs first, so a malformed or claim-less token throws before any JWKS fetch
        // happens.
        val payload = decodeJwt(token)
        val signatureCheck = verifySignature(token)

        // A signature that was checked and failed makes the result invalid even if the token has
        // not expired.
        if (signatureCheck.attempted && !signatureCheck.valid) {
            logWarning("JWT signature verification failed")
            return JWTVerifyResult(payload, valid = false, signatureVerified = false)
        }

        // The current time is passed to isExpired in epoch seconds, the unit of the exp claim.
        val notExpired = !payload.isExpired(System.currentTimeMillis() / 1000)
        // When no check was attempted, signatureVerified is false and validity rests only on
        // expiry.
        return JWTVerifyResult(
            payload = payload,
            valid = notExpired,
            signatureVerified = signatureCheck.valid
        )
    }

    override fun decodeJwt(token: String): JWTPayload {
        // Only the payload segment is read here, so a two-part token passes this method but throws
        // later in verifySignature, which needs exactly three parts.
        val parts = token.split(".")
        if (parts.size < 2) {
            throw CROSSxError.AuthFailed(
                ResourceMessages.formatMessage(R.string.crossx_auth_jwt_invalid_format)
            )
        }

        val payloadJson = try {
            String(base64UrlDecode(parts[1]))
        } catch (error: Throwable) {
            throw CROSSxError.AuthFailed(
                ResourceMessages.formatMessage(
                    R.string.crossx_auth_jwt_decode_failed,
                    error.message ?: ""
                )
            )
        }

        // A payload that is valid JSON but not an object, such as an array, also fails here
        // through jsonObject.
        val json = runCatching { JsonUtils.json.parseToJsonElement(payloadJson).jsonObject }
            .getOrElse {
                throw CROSSxError.AuthFailed(
                    ResourceMessages.formatMessage(R.string.crossx_auth_jwt_payload_parse_failed)
                )
            }

        // A blank sub counts as missing. Both sub and exp are required, while the other claims are
        // left null when absent.
        val sub = JsonUtils.getString(json, "sub")?.takeIf { it.isNotBlank() }
            ?: throw CROSSxError.AuthFailed(
                ResourceMessages.formatMessage(R.string.crossx_auth_jwt_missing_sub)
            )
        val exp = JsonUtils.getLong(json, "exp")
            ?: throw CROSSxError.AuthFailed(
                ResourceMessages.formatMessage(R.string.crossx_auth_jwt_missing_exp)
            )

        return JWTPayload(
            sub = sub,
            exp = exp,
            iat = JsonUtils.getLong(json, "iat"),
            email = JsonUtils.getString(json, "email"),
            iss = JsonUtils.getString(json, "iss"),
            aud = JsonUtils.getString(json, "aud")
        )
    }

    // Output is the 12-byte IV followed by the ciphertext with the 16-byte GCM tag. For example, 5
    // bytes of data give 12 + 5 + 16 = 33 bytes.
    fun encrypt(data: ByteArray, key: ByteArray): ByteArray {
        require(key.size == 32) { "AES-256 key must be 32 bytes" }
        val iv = ByteArray(12)
        // A fresh random IV is drawn for every call, because reusing an IV with the same GCM key
        // breaks its guarantees.
        secureRandom.nextBytes(iv)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
        val encrypted = cipher.doFinal(data)
        return iv + encrypted
    }

    fun decrypt(data: ByteArray, key: ByteArray): ByteArray {
        require(key.size == 32) { "AES-256 key must be 32 bytes" }
        // This only ensures an IV and some data are present. A payload too short for the tag, or
        // one that was tampered with, makes doFinal throw AEADBadTagException.
        require(data.size > 12) { "Encrypted payload is invalid" }
        val iv = data.copyOfRange(0, 12)
        val payload = data.copyOfRange(12, data.size)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
        return cipher.doFinal(payload)
    }

    override fun randomBytes(count: Int): ByteArray {
        // A count of zero gives an empty array, and a negative count throws
        // NegativeArraySizeException.
        val bytes = ByteArray(count)
        secureRandom.nextBytes(bytes)
        return bytes
    }

    // attempted is false when no JWKS is available, so the signature could not be checked
    private suspend fun verifySignature(token: String): SignatureResult {
        val parts = token.split(".")
        if (parts.size != 3) {
            throw CROSSxError.AuthFailed(
                ResourceMessages.formatMessage(R.string.crossx_auth_jwt_invalid_format)
            )
        }

        // The JWKS is loaded before the header is parsed. Every failure after this point reports
        // attempted = true, so verifyJwt rejects the token.
        val jwks = loadJwks() ?: return SignatureResult(attempted = false, valid = false)
        val header = runCatching { parseJwtHeader(parts[0]) }.getOrElse {
            return SignatureResult(attempted = true, valid = false)
        }
        // A header whose key cannot be found counts as a failed check, not a skipped one.
        val publicKey = jwks.findPublicKey(header) ?: return SignatureResult(attempted = true, valid = false)

        // Only RS256 and ES256 are accepted. Any other alg, including none, fails verification.
        val algorithm = when (header.alg) {
            "RS256" -> "SHA256withRSA"
            "ES256" -> "SHA256withECDSA"
            else -> return SignatureResult(attempted = true, valid = false)
        }

        val signatureBytes = runCatching { base64UrlDecode(parts[2]) }.getOrElse {
            return SignatureResult(attempted = true, valid = false)
        }
        // ES256 JWS signatures are 64 raw bytes and must be re-encoded as DER for SHA256withECDSA.
        // An RS256 signature is used unchanged.
        val normalizedSignature = if (header.alg == "ES256") {
            runCatching { rawEcdsaToDer(signatureBytes) }.getOrElse {
                return SignatureResult(attempted = true, valid = false)
            }
        } else {
            signatureBytes
        }

        val signature = runCatching { Signature.getInstance(algorithm) }.getOrElse {
            return SignatureResult(attempted = true, valid = false)
        }
        // Any exception thrown here, such as a key whose type does not match the algorithm, is
        // treated as a failed signature rather than being passed on.
        val verified = runCatching {
            signature.initVerify(publicKey)
            // The signed input is the first two segments exactly as they appear in the token, not
            // re-encoded.
            val signingInput = "${parts[0]}.${parts[1]}"
            signature.update(signingInput.toByteArray(Charsets.UTF_8))
            signature.verify(normalizedSignature)
        }.getOrElse { false }
        return SignatureResult(attempted = true, valid = verified)
    }

    // Loads the JWKS once and caches it; a missing URL switches to unsigned validation for good,
    // while a failed fetch or parse gives unsigned validation for this call only and is tried again
    private suspend fun loadJwks(): JwkSet? {
        // This fast path returns without locking. The checks are repeated inside the lock so that
        // coroutines which were waiting do not fetch a second time.
        cachedJwks?.let { return it }
        if (jwksFallback) return null

        return mutex.withLock {
            cachedJwks?.let { return@withLock it }
            if (jwksFallback) return@withLock null

            // An exception from the provider is treated the same as a blank URL and also sets the
            // permanent fallback.
            val jwksUrl = runCatching { jwksUrlProvider().trim() }.getOrNull()
            if (jwksUrl.isNullOrEmpty()) {
                jwksFallback = true
                logWarning("JWKS URL unavailable, falling back to unsigned JWT validation")
                return@withLock null
            }

            val rawJwks = runCatching { jwksFetcher(jwksUrl) }.getOrElse { error ->
                logWarning("JWKS endpoint unreachable, falling back to unsigned JWT validation", error)
                return@withLock null
            }

            if (rawJwks.isBlank()) {
                logWarning("JWKS endpoint missing, falling back to unsigned JWT validation")
                return@withLock null
            }

            val parsed = runCatching { parseJwks(rawJwks) }.getOrElse { error ->
                logWarning("JWKS parsing failed, falling back to unsigned JWT validation", error)
                return@withLock null
            }

            // Only a successful parse is cached, so a failed fetch or parse is tried again on the
            // next verification.
            cachedJwks = parsed
            runCatching { Log.i(TAG, "JWKS loaded, JWT signature verification enabled") }
            parsed
        }
    }

    // attempted is false when the signature could not be checked; valid tells the outcome
    private data class SignatureResult(val attempted: Boolean, val valid: Boolean)

    private companion object {
        private const val TAG = "JwtCryptoAdapter"

        /**
         * This lenient parser is used only for the fetched JWKS. JWT headers and payloads go
         * through JsonUtils.json.
         */
        private val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
        }

        private fun defaultJwksUrl(): String {
            val env = SDKEnvironment.current()
            // Trailing slashes are trimmed before the path is added, so the base URL always joins
            // it with exactly one slash.
            return env.apiBaseUrl.trimEnd('/') + "/.well-known/jwks.json"
        }

        private fun base64UrlDecode(input: String): ByteArray {
            // Maps base64url to the standard alphabet and restores the stripped padding. A
            // 10-character input has 10 % 4 = 2, so it gets two equals signs.
            var b64 = input.replace('-', '+').replace('_', '/')
            val padding = b64.length % 4
            if (padding > 0) {
                b64 += "=".repeat(4 - padding)
            }
            return Base64.getDecoder().decode(b64)
        }

        private fun parseJwtHeader(headerPart: String): JwsHeader {
            val headerJson = String(base64UrlDecode(headerPart))
            val root = JsonUtils.json.parseToJsonElement(headerJson).jsonObject
            // A missing or blank alg throws. verifySignature catches that and reports a failed
            // check.
            val alg = JsonUtils.getString(root, "alg")?.trim()?.takeIf { it.isNotEmpty() }
                ?: throw CROSSxError.AuthFailed("JWT header missing alg")

            return JwsHeader(
                alg = alg,
                kid = JsonUtils.getString(root, "kid")?.trim()?.takeIf { it.isNotEmpty() }
            )
        }

        private fun parseJwks(rawJson: String): JwkSet {
            val root = json.parseToJsonElement(rawJson).jsonObject
            // A missing keys array becomes empty, and the require below then throws, which
            // loadJwks treats as a parse failure.
            val keysArray = root["keys"]?.jsonArray ?: JsonArray(emptyList())
            val keys = ArrayList<Jwk>()

            for (element in keysArray) {
                // An element that is not an object throws here and fails the whole JWKS, whereas
                // an entry without kty is only skipped.
                val keyObject = element.jsonObject
                val kty = jsonStringOrNull(keyObject["kty"])?.trim()?.takeIf { it.isNotEmpty() } ?: continue
                val key = Jwk(
                    kid = jsonStringOrNull(keyObject["kid"])?.trim()?.takeIf { it.isNotEmpty() },
                    kty = kty,
                    alg = jsonStringOrNull(keyObject["alg"])?.trim()?.takeIf { it.isNotEmpty() },
                    n = jsonStringOrNull(keyObject["n"]),
                    e = jsonStringOrNull(keyObject["e"]),
                    crv = jsonStringOrNull(keyObject["crv"]),
                    x = jsonStringOrNull(keyObject["x"]),
                    y = jsonStringOrNull(keyObject["y"])
                )
                keys.add(key)
            }

            require(keys.isNotEmpty()) { "JWKS keys are empty" }
            return JwkSet(keys)
        }

        private fun jsonStringOrNull(element: JsonElement?): String? {
            if (element == null || element is JsonNull) return null
            // Arrays and objects are not primitives, so they yield null instead of throwing.
            return runCatching { element.jsonPrimitive.content }.getOrNull()
        }

        // Converts a raw 64-byte R||S ES256 signature into the DER form Java's Signature expects
        private fun rawEcdsaToDer(rawSignature: ByteArray): ByteArray {
            // Each half is 32 bytes, R first and then S.
            require(rawSignature.size == 64) { "Invalid ES256 signature length" }
            val r = encodeDerInteger(rawSignature.copyOfRange(0, 32))
            val s = encodeDerInteger(rawSignature.copyOfRange(32, 64))
            val sequenceLength = r.size + s.size
            // Each integer is at most 35 bytes, 2 header bytes plus 33 value bytes, so the sum is
            // at most 70 and takes the short form. For example, two values with the high bit set
            // give 35 + 35 = 70, the header is 0x30 0x46, and the total is 72 bytes.
            val lengthBytes = if (sequenceLength < 128) {
                byteArrayOf(sequenceLength.toByte())
            } else {
                byteArrayOf(0x81.toByte(), sequenceLength.toByte())
            }
            // 0x30 is the DER SEQUENCE tag that wraps the two INTEGERs.
            return byteArrayOf(0x30) + lengthBytes + r + s
        }

        // DER INTEGER: strip leading zeros, then prepend one zero byte if the high bit is set
        private fun encodeDerInteger(bytes: ByteArray): ByteArray {
            var index = 0
            while (index < bytes.size && bytes[index] == 0.toByte()) {
                index++
            }
            var value = bytes.copyOfRange(index, bytes.size)
            // An all-zero value is encoded as a single zero byte, because a DER INTEGER cannot be
            // empty.
            if (value.isEmpty()) {
                value = byteArrayOf(0)
            } else if ((value[0].toInt() and 0x80) != 0) {
                value = byteArrayOf(0) + value
            }
            val lengthBytes = if (value.size < 128) {
                byteArrayOf(value.size.toByte())
            } else {
                byteArrayOf(0x81.toByte(), value.size.toByte())
            }
            // 0x02 is the DER INTEGER tag.
            return byteArrayOf(0x02) + lengthBytes + value
        }

        private fun logWarning(message: String, error: Throwable? = null) {
            // Any exception thrown by Log is swallowed so that logging can never interrupt
            // verification.
            runCatching { Log.w(TAG, message, error) }
        }
    }
}
