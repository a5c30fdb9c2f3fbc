/*
 * Wraps a single wallet gateway as a read-only property and lists the wallet's addresses.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway
import io.galdator.crossxsdk.core.types.gateway.GetAddressesResp

internal class WalletHolder(
    val wallet: WalletGateway,
) {
    suspend fun execute(): GetAddressesResp = wallet.getAddresses()
}
