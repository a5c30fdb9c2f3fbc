package io.galdator.crossxsdk.core.ports;

import io.galdator.crossxsdk.core.types.JWTPayload;
import io.galdator.crossxsdk.core.types.JWTVerifyResult;

import kotlin.coroutines.Continuation;

/**
 * JWT handling and random data generation.
 */
public interface CryptoProvider {
    /**
     * Generates a [count]-byte array of random data.
     *
     * @param count The number of bytes to generate.
     * @return A [ByteArray] containing random data.
     */
    byte[] randomBytes(int count);

    /**
     * Decodes a JWT.
     *
     * @param jwt The JWT string.
     * @return The decoded [JWTPayload].
     */
    JWTPayload decodeJwt(String jwt);

    /**
     * Verifies a JWT.
     *
     * @param jwt The JWT string.
     * @return The decoded payload with its validity flags.
     */
    Object verifyJwt(String jwt, Continuation<? super JWTVerifyResult> continuation);
}
