/*
 * Serializable wrapper whose result defaults to null when the key is absent.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class WalletCheckResp(
    val result: WalletCheckResult? = null
)
