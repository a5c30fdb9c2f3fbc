/*
 * Plain stand-ins for two sign-in services. The auth API (POST /cross-auth/social/login,
 * POST /cross-auth/social/refresh/simple, GET /.well-known/jwks.json) takes the exchange token as
 * auth_code and issues RS256 access JWTs (sub, email, exp in one hour) under a key made at start,
 * with opaque refresh tokens that it checks and rotates. The OAuth page (GET /google, /apple with
 * redirectScheme and state) signs the user in at once: it redirects to the callback scheme with
 * an exchange token carrying the firebase claims that the SDK reads, and the same state. The
 * account is stub-user unless the query names another one (uid, email).
 */
package io.galdator.crossxsdk.stubs

import java.math.BigInteger
import java.net.URLEncoder
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.interfaces.RSAPublicKey
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object AuthApi {
    private val rsa = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    private val header = b64u(obj("alg" to "RS256", "typ" to "JWT", "kid" to "k1").toString().toByteArray())

    /** Refresh token to the user's (sub, email). */
    private val refreshTokens = ConcurrentHashMap<String, Pair<String, String?>>()

    fun handle(path: String, query: Map<String, String>, body: ByteArray): Reply = when (path) {
        "/.well-known/jwks.json" -> {
            val key = rsa.public as RSAPublicKey
            Reply(200, obj("keys" to listOf(obj(
                "kty" to "RSA", "kid" to "k1", "alg" to "RS256", "use" to "sig",
                "n" to b64u(unsigned(key.modulus)), "e" to b64u(unsigned(key.publicExponent)),
            ))).toString())
        }
        "/cross-auth/social/login" -> {
            val claims = claims(Json.parseToJsonElement(body.decodeToString()).str("auth_code"))
            val sub = claims?.let(::providerUid)
            if (sub == null) fail("invalid auth_code") else tokens(sub, claims.str("email"))
        }
        "/cross-auth/social/refresh/simple" -> {
            val user = refreshTokens.remove(Json.parseToJsonElement(body.decodeToString()).str("refresh_token"))
            if (user == null) fail("token verification failed") else tokens(user.first, user.second)
        }
        "/google", "/apple" -> {
            val scheme = query["redirectScheme"]
            if (scheme.isNullOrBlank()) {
                Reply(400, obj("message" to "redirectScheme is required").toString())
            } else {
                val provider = path.drop(1)
                val uid = query["uid"] ?: "stub-user"
                val email = query["email"] ?: "$uid@example.com"
                val now = System.currentTimeMillis() / 1000
                val token = sign(obj(
                    "iss" to "https://oauth.staging.example", "sub" to uid, "email" to email, "iat" to now, "exp" to now + 3600,
                    "firebase" to obj("sign_in_provider" to "$provider.com", "identities" to obj("$provider.com" to listOf(uid))),
                ))
                val q = listOf("provider" to provider, "auth_code" to token, "state" to query["state"], "email" to email, "sub" to uid)
                    .filter { it.second != null }.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }
                Reply(302, "", mapOf("Location" to "$scheme://oauth/callback?$q"))
            }
        }
        else -> Reply(404, obj("message" to "not found: $path").toString())
    }

    /** The payload of a valid access token that this API issued, or null. */
    fun verify(token: String?): JsonObject? {
        val parts = token?.split('.')?.takeIf { it.size == 3 } ?: return null
        val ok = runCatching {
            Signature.getInstance("SHA256withRSA").run {
                initVerify(rsa.public)
                update("${parts[0]}.${parts[1]}".toByteArray())
                verify(Base64.getUrlDecoder().decode(parts[2]))
            }
        }.getOrDefault(false)
        val claims = claims(token) ?: return null
        val exp = claims.str("exp")?.toLongOrNull() ?: 0
        return claims.takeIf { ok && exp > System.currentTimeMillis() / 1000 }
    }

    private fun tokens(sub: String, email: String?): Reply {
        val now = System.currentTimeMillis() / 1000
        val access = sign(obj("sub" to sub, "email" to email, "iat" to now, "exp" to now + 3600, "iss" to "https://auth.staging.example"))
        val refresh = b64u(random(32))
        refreshTokens[refresh] = sub to email
        return Reply(200, obj("code" to 200, "message" to "ok", "data" to obj("token" to access, "refresh" to refresh)).toString())
    }

    private fun fail(message: String) = Reply(200, obj("code" to -1, "message" to message).toString())

    private fun sign(claims: JsonObject): String {
        val signed = "$header.${b64u(claims.toString().toByteArray())}"
        val sig = Signature.getInstance("SHA256withRSA").run { initSign(rsa.private); update(signed.toByteArray()); sign() }
        return "$signed.${b64u(sig)}"
    }

    private fun claims(token: String?): JsonObject? = runCatching {
        Json.parseToJsonElement(Base64.getUrlDecoder().decode(token!!.split('.')[1]).decodeToString()) as JsonObject
    }.getOrNull()

    /** The uid of the sign-in provider in a firebase token, else its sub. */
    private fun providerUid(claims: JsonObject): String? {
        val firebase = claims["firebase"] as? JsonObject
        val identities = firebase?.get("identities") as? JsonObject
        val id = identities?.get(firebase.str("sign_in_provider") ?: "") ?: identities?.values?.firstOrNull()
        return ((id as? JsonArray)?.firstOrNull() ?: id as? JsonPrimitive)?.let { (it as? JsonPrimitive)?.content }
            ?: claims.str("sub")
    }

    private fun unsigned(n: BigInteger) = n.toByteArray().let { if (it[0] == 0.toByte()) it.copyOfRange(1, it.size) else it }
}
