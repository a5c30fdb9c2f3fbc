/*
 * Serializable gateway response with an optional private key and index; absent fields decode as
 * null.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class GetPrivateKeyResp(
    val privateKey: String? = null, // 私钥
    val index: Int? = null // 索引
)
