/*
 * Migrates a wallet through WalletGateway, then saves the password with PasswordManager.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.gateway.MigrateWalletResp

internal class MigrateWalletUseCase(
    private val wallet: WalletGateway,
    private val passwordManager: PasswordManager,
) {
    /** Migrates with the recovery PIN and the user's sub, under the password saved on this device. */
    suspend fun execute(recoveryPin: String, sub: String): MigrateWalletResp =
        migrateWallet(recoveryPin, sub, passwordManager.getStoredPassword())

    suspend fun migrateWallet(
        recoveryPin: String,
        sub: String,
        password: String,
    ): MigrateWalletResp {
        // The password is trimmed first, so "  " throws WalletPasswordRequired before the gateway
        // is called. The trimmed form is what gets sent and saved.
        val sanitizedPwd = password.trim().takeIf { it.isNotEmpty() }
            ?: throw CROSSxError.WalletPasswordRequired
        val resp: MigrateWalletResp = wallet.migrateWallet(recoveryPin, sub, sanitizedPwd)
        passwordManager.savePassword(sanitizedPwd) // ✅ migration 성공 시에만 저장
        return resp
    }
}
