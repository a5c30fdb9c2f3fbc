/*
 * Request to send an unsigned transaction; no field has a default, so decoding fails if any is
 * missing.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
data class SendTxReq(
  val password: String,
  val uuid: String,
  val unsignedTx: UnsignedTx,
)
