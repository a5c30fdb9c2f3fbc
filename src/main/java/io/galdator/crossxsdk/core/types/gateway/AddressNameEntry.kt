/*
 * One entry of a set-address-names request: the wallet address and the name to give it (an empty
 * name clears it).
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class AddressNameEntry(
    val address: String,
    val name: String,
)
