package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

/**
 * Request to sign a message.
 *
 * @property password password for account.
 * @property from address of the signing account, if given.
 * @property message message to sign.
 */
@Serializable
data class SignMessageReq(
    val password: String,
    val uuid: String,
    val from: String? = null,
    val message: String
)
