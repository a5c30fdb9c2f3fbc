/*
 * Inline wrapper for a network id string; blank values are rejected at construction.
 */
package io.galdator.crossxsdk.core.types

@JvmInline
public value class NetworkId(public val value: String) {
    init { require(value.isNotBlank()) { "NetworkId must not be blank" } }
    public companion object {
        public val DEFAULT: NetworkId = NetworkId("eip155:1")
    }
}
