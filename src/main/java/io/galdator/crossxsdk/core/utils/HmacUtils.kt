/*
 * Computes an HMAC-SHA256 of a byte body with a key given as base64 or base64url text, and returns
 * the digest as lowercase hex.
 */
package io.galdator.crossxsdk.core.utils

import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

internal object HmacUtils {
    fun hmacSha256Base64(
        base64Key: String,
        body: ByteArray,
    ): String {
        val safeBase64 =
            base64Key
                .trim()
                .replace('-', '+')
                .replace('_', '/')
        require(safeBase64.isNotEmpty()) { "HMAC key must not be blank." }
        val paddedBase64 = paddedBase64(safeBase64)
        val keyBytes = Base64.getDecoder().decode(paddedBase64)
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(keyBytes, "HmacSHA256"))
        return mac.doFinal(body).toHex()
    }

    private fun paddedBase64(value: String): String {
        // A 43-character key gives (4 - 3) % 4 = 1 padding character, and a 44-character key gives
        // 0.
        val paddingLength = (4 - value.length % 4) % 4
        return value + "=".repeat(paddingLength)
    }

    /**
     * Masking with 0xff keeps negative bytes from printing as sign-extended values.
     */
    private fun ByteArray.toHex(): String = joinToString(separator = "") { byte -> "%02x".format(byte.toInt() and 0xff) }
}
