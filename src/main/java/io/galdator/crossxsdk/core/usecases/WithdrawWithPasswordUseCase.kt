/*
 * Withdraws (deletes) the user's wallet by passing the confirmation phrase and the password to
 * WalletGateway.withdrawWallet.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway
import io.galdator.crossxsdk.core.types.gateway.WithdrawWalletResp

internal class WithdrawWithPasswordUseCase(
    private val wallet: WalletGateway,
    private val passwordManager: PasswordManager,
) {
    suspend fun execute(confirmation: String): WithdrawWalletResp = withdrawWallet(confirmation, null)

    suspend fun withdrawWallet(confirmation: String, password: String?): WithdrawWalletResp {
        val sanitized = password?.trim()
        // A null, empty or whitespace-only password such as "  " falls back to the stored
        // password.
        val passwordToUse = if (sanitized.isNullOrEmpty()) {
            passwordManager.getStoredPassword()
        } else {
            sanitized
        }
        return wallet.withdrawWallet(confirmation = confirmation, password = passwordToUse)
    }
}
