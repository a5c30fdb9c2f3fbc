/*
 * Creates a wallet by delegating straight to the mnemonic wallet port and returning its response
 * unchanged.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.core.ports.WalletMnemonicPort
import io.galdator.crossxsdk.core.types.gateway.CreateWalletResp

class CreateWalletUseCase(
    private val wallet: WalletMnemonicPort
) {
    suspend fun execute(): CreateWalletResp {
        return wallet.createWallet()
    }
}
