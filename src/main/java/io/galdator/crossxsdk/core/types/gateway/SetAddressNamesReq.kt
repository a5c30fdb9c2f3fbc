package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

/**
 * Request to set names for addresses.
 *
 * @property names list of name mappings.
 */
@Serializable
data class SetAddressNamesReq(
    val names: List<AddressNameEntry>
)
