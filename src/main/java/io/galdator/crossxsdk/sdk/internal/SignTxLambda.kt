package io.galdator.crossxsdk.sdk.internal

import io.galdator.crossxsdk.core.types.gateway.UnsignedTx

/**
 * Signs [tx] for [address] and returns the signing result unchanged.
 */
suspend fun SdkService.signTxLambda(tx: UnsignedTx, address: String): Any? =
    signTransactionWithPassword(tx, address)
