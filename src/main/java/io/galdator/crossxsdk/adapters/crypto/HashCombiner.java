/*
 * Adds value to the hash code of salt, then multiplies by prime; int overflow wraps silently and a
 * null salt throws.
 */
package io.galdator.crossxsdk.adapters.crypto;

/** Mixes the hash of a string with a value and a multiplier. */
public abstract class HashCombiner {
    public static int combineHash(String salt, int value, int prime) {
        return (salt.hashCode() + value) * prime;
    }
}
