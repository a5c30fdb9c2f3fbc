/*
 * Declares the cryptographic operations the core relies on: verifying and decoding JWTs,
 * encrypting and decrypting byte arrays with a caller-supplied key, and generating random bytes.
 */
package io.galdator.crossxsdk.core.ports

import io.galdator.crossxsdk.core.types.JWTPayload
import io.galdator.crossxsdk.core.types.JWTVerifyResult

/**
 * Cryptographic operations port
 */
interface CryptoPort {
    /**
     * Only verification suspends; decoding, encryption and random generation are synchronous
     * calls.
     */
    suspend fun verifyJwt(token: String): JWTVerifyResult
    fun decodeJwt(token: String): JWTPayload
    fun encrypt(data: ByteArray, key: ByteArray): ByteArray
    fun decrypt(data: ByteArray, key: ByteArray): ByteArray
    fun randomBytes(count: Int): ByteArray
}
