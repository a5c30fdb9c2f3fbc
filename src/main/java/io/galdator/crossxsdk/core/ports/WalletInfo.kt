/*
 * Describes a wallet by its address, with optional public key and network.
 */
package io.galdator.crossxsdk.core.ports

import io.galdator.crossxsdk.core.types.NetworkId

data class WalletInfo(
    val address: String,
    val publicKey: String? = null,
    val networkId: NetworkId? = null
)
