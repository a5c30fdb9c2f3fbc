/*
 * Serializable gateway response holding one optional shareC string, null when absent.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class GetShareCResp(
    val shareC: String? = null
)
