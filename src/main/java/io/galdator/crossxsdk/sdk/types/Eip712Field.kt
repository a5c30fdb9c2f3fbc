/*
 * Holds one named, typed member of an EIP-712 struct definition.
 */
package io.galdator.crossxsdk.sdk.types

import kotlinx.serialization.Serializable

@Serializable
data class Eip712Field(
    val name: String,
    val type: String,
)
