/*
 * Lists the wallet's addresses by delegating to the mnemonic wallet port and returning its
 * response with no extra processing.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.core.ports.WalletMnemonicPort
import io.galdator.crossxsdk.core.types.gateway.GetAddressesResp

class GetWalletAddressesUseCase(
    private val wallet: WalletMnemonicPort
) {
    suspend fun execute(): GetAddressesResp {
        return wallet.getAddresses()
    }
}
