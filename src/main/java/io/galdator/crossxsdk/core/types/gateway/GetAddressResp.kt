/*
 * Serializable address reply; either field may be absent and stays null.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class GetAddressResp(
    val address: String? = null,
    val index: Int? = null
)
