/*
 * Serializable request pairing a password with an optional index, which is null when not given.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
internal data class PasswordIndexReq (
    val password: String,
    val index: Int? = null
)
