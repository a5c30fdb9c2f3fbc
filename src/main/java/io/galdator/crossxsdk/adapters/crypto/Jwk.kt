/*
 * Holds one JSON Web Key's fields and builds a Java public key from them. Only RSA keys and P-256
 * elliptic-curve keys are supported; any other type, or a missing number, gives null.
 */
package io.galdator.crossxsdk.adapters.crypto

import java.security.AlgorithmParameters
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec
import java.security.spec.RSAPublicKeySpec

internal data class Jwk(
    val kid: String?,
    val kty: String,
    val alg: String?,
    val n: String?,
    val e: String?,
    val crv: String?,
    val x: String?,
    val y: String?,
) {
    /**
     * The branches are tried in order, so an EC key on another curve falls through to else.
     */
    fun toPublicKey(): PublicKey? = when {
        kty == "RSA" -> {
            val modulus = n
            val exponent = e
            if (modulus == null || exponent == null) {
                null
            } else {
                val modulusValue = Base64UrlUtils.decodeBase64UrlToBigInteger(modulus)
                val exponentValue = Base64UrlUtils.decodeBase64UrlToBigInteger(exponent)
                val spec = RSAPublicKeySpec(modulusValue, exponentValue)
                // generatePublic can throw on malformed numbers, and toPublicKey lets that
                // exception escape.
                KeyFactory.getInstance("RSA").generatePublic(spec)
            }
        }

        kty == "EC" && crv == "P-256" -> {
            // These locals shadow the properties, so the calls below use the checked local values.
            val x = x
            val y = y
            if (x == null || y == null) {
                null
            } else {
                val pointX = Base64UrlUtils.decodeBase64UrlToBigInteger(x)
                val pointY = Base64UrlUtils.decodeBase64UrlToBigInteger(y)
                val ecPoint = ECPoint(pointX, pointY)
                val parameters = AlgorithmParameters.getInstance("EC")
                // secp256r1 is the JCA name for P-256. Initialising AlgorithmParameters with it
                // yields the curve's full ECParameterSpec, which ECPublicKeySpec needs along with
                // the point.
                val spec = ECGenParameterSpec("secp256r1")
                parameters.init(spec)
                val parameterSpec = parameters.getParameterSpec(ECParameterSpec::class.java)
                val publicKeySpec = ECPublicKeySpec(ecPoint, parameterSpec)
                KeyFactory.getInstance("EC").generatePublic(publicKeySpec)
            }
        }

        else -> null
    }
}
