/*
 * Carries a wallet-recovery response; both fields default to null, so decoding accepts payloads
 * that omit them.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class RecoverWalletResp(val address: String? = null, val newShareC: String? = null)
