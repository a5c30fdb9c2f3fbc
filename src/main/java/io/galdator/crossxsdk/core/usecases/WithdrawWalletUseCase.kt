/*
 * Passes a confirmation string straight to the wallet port's withdraw call and returns its
 * response unchanged.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.core.ports.WalletMnemonicPort
import io.galdator.crossxsdk.core.types.gateway.WithdrawWalletResp

class WithdrawWalletUseCase(private val wallet: WalletMnemonicPort) {
    suspend fun execute(confirmation: String): WithdrawWalletResp = wallet.withdraw(confirmation)
}
