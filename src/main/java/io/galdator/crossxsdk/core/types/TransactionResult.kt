/*
 * Pairs a transaction hash with its status and network.
 */
package io.galdator.crossxsdk.core.types

data class TransactionResult(
    val hash: String,
    val status: TransactionStatus,
    val networkId: NetworkId
)
