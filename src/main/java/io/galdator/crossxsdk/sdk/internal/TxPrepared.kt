/*
 * Holds a prepared transaction with gas fields, sender value and requested chain id.
 */
package io.galdator.crossxsdk.sdk.internal

import io.galdator.crossxsdk.core.types.gateway.UnsignedTx

internal data class TxPrepared(
    val uuid: String,
    val txWithGas: UnsignedTx,
    val fromValue: String,
    val requestedChainId: String,
)
