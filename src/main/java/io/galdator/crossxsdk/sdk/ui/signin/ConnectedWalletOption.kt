/*
 * Holds one wallet entry's address, list position, name, optional image and current flag.
 */
package io.galdator.crossxsdk.sdk.ui.signin

data class ConnectedWalletOption(
    val address: String,
    val index: Int,
    val isCurrent: Boolean = false,
    val name: String = "",
    val imageUrl: String? = null
)
