package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

/** Address information */
@Serializable
data class AddressInfo(
    val address: String? = null,
    val index: Int? = null,
    val name: String? = null
)
