/*
 * Serializable reply holding an optional AddressInfo list, null when the field is missing.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class GetAddressesResp(
    val addresses: List<AddressInfo>? = null
)
