package io.galdator.crossxsdk.core.types

/**
 * Transaction parameters
 */
data class TransactionParams(
    val to: String,
    val value: String,
    val data: String? = null,
    val gasLimit: String? = null,
    val gasPrice: String? = null,
    val networkId: NetworkId
)
