/*
 * Holds decoded JWT claims and checks expiry against a caller-supplied clock, all in epoch
 * seconds.
 */
package io.galdator.crossxsdk.core.types

data class JWTPayload(
    val sub: String,
    val exp: Long,   // expiration time
    val iat: Long? = null, // issued at
    val email: String? = null,
    val iss: String? = null,
    val aud: String? = null
) {
    /**
     * Check if JWT is expired with leeway for clock skew
     * @param nowEpochSeconds Current time in epoch seconds
     * @param leewaySeconds Seconds before expiration from which the JWT already counts as expired (default: 0)
     * @return true if JWT is expired (taking leeway into account)
     */
    @JvmOverloads
    fun isExpired(nowEpochSeconds: Long, leewaySeconds: Long = 0): Boolean {
        // Leeway moves the cutoff earlier: with exp 1000 and leeway 30, the token counts as
        // expired from now 970, and equality already counts.
        return nowEpochSeconds >= exp - leewaySeconds
    }
    
    /**
     * Check if JWT is expired with clock skew tolerance after expiration
     * @param nowEpochSeconds Current time in epoch seconds
     * @param allowedSkewSeconds Allowed clock skew after expiration
     * @return true if JWT is expired beyond clock skew tolerance
     */
    fun isExpiredWithClockSkew(nowEpochSeconds: Long, allowedSkewSeconds: Long): Boolean {
        // Skew moves the cutoff later instead: with exp 1000 and skew 60, the token stays
        // unexpired until now reaches 1060.
        return nowEpochSeconds >= exp + allowedSkewSeconds
    }
    
    /**
     * Neither constant is applied automatically; isExpired defaults to zero leeway, so callers
     * pass these values explicitly.
     */
    companion object {
        const val DEFAULT_LEEWAY_SECONDS = 30L // 30 seconds
        const val DEFAULT_CLOCK_SKEW_TOLERANCE_SECONDS = 60L // 60 seconds
    }
}
