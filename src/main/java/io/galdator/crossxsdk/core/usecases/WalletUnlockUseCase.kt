/*
 * Unlocks a wallet by passing an address and password to WalletGateway.withdrawWallet.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway

@Suppress("unused")
class WalletUnlockUseCase(
    private val wallet: WalletGateway,
    private val passwordManager: PasswordManager,
) {
    suspend fun unlockWallet(address: String, password: String?): Result<Unit> {
        val sanitized = password?.trim()
        // A null, empty or whitespace-only password such as "  " falls back to the stored
        // password.
        val passwordToUse = if (sanitized.isNullOrEmpty()) {
            passwordManager.getStoredPassword()
        } else {
            sanitized
        }
        return wallet.withdrawWallet(address = address, password = passwordToUse)
    }
}
