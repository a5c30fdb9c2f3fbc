/*
 * Gets one wallet address by index through the gateway, with the wallet password saved on this
 * device.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway
import io.galdator.crossxsdk.core.types.gateway.GetAddressResp

internal class GetAddressUseCase(
    val wallet: WalletGateway,
    private val passwordManager: PasswordManager,
) {
    suspend fun execute(index: Int?): GetAddressResp = wallet.getAddress(passwordManager.getStoredPassword(), index)
}
