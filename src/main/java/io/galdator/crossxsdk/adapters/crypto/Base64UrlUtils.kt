/*
 * Decodes base64url fields into non-negative integers, the form JWK key numbers use.
 */
package io.galdator.crossxsdk.adapters.crypto

import java.math.BigInteger
import java.util.Base64

internal object Base64UrlUtils {
    fun decodeBase64UrlToBigInteger(base64Url: String): BigInteger {
        val normalized = base64Url
            .replace('-', '+')
            .replace('_', '/')
        // Restore the padding that base64url omits
        val padCount = (4 - normalized.length % 4).takeIf { it < 4 } ?: 0
        val padded = normalized + "=".repeat(padCount)
        val bytes = Base64.getDecoder().decode(padded)
        // Signum 1 makes a high leading bit stay positive.
        return BigInteger(1, bytes)
    }

}
