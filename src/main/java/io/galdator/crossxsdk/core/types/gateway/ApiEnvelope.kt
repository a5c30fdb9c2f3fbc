/*
 * The gateway's response envelope: a code (null or 200 on success), a message and the payload.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class ApiEnvelope<T>(
    val code: Int? = null,
    val message: String? = null,
    val data: T? = null,
)
