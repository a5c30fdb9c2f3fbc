/*
 * One supported chain's ids, native coin, testnet flag and RPC endpoint; decimals default to 18.
 */
package io.galdator.crossxsdk.core.utils

data class ChainMeta(
    val caipId: String,
    val chainId: Long,
    val name: String,
    val nativeSymbol: String,
    val nativeDecimals: Int = 18,
    val testnet: Boolean = false,
    val rpcUrl: String
)
