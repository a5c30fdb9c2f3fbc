/*
 * Serializable request pairing a PrepareAction with parameters kept as untyped JSON.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class PrepareReq(
    val action: PrepareAction,
    val params: JsonElement,
)
