/*
 * Serializable reply whose signature decodes as null when the payload omits it.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class SignMessageResp(
    val signature: String? = null,
)
