/*
 * Pairs a wallet address with an integer index, compared by value.
 */
package io.galdator.crossxsdk.sdk.types

data class SelectedWallet(
    val address: String,
    val index: Int,
)
