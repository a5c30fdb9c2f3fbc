/*
 * Fetches one wallet address through the mnemonic wallet port.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.core.ports.WalletMnemonicPort
import io.galdator.crossxsdk.core.types.gateway.GetAddressResp

class GetWalletAddressUseCase(
    private val wallet: WalletMnemonicPort
) {
    /**
     * A null index is forwarded to the port unchanged.
     */
    suspend fun execute(index: Int? = null): GetAddressResp {
        return wallet.getAddress(index)
    }
}
