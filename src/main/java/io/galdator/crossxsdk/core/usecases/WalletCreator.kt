/*
 * Creates a wallet through the gateway and then saves its password through
 * PasswordManager.savePassword, so it lands wherever the biometric flag points. One path reuses a
 * stored password or asks for one; the other always asks the caller.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.gateway.CreateWalletResp
import io.galdator.crossxsdk.sdk.internal.RequireNonBlankString

internal class WalletCreator(
    private val wallet: WalletGateway,
    private val passwordManager: PasswordManager
) {
    /** Creates the wallet with the saved password, or one asked through requestPassword. */
    suspend fun execute(requestPassword: RequireNonBlankString = RequireNonBlankString { null }): CreateWalletResp =
        createWallet(requestPassword)

    suspend fun createWallet(requestPassword: RequireNonBlankString): CreateWalletResp {
        val password = passwordManager.withPassword(requestPassword)
        val created = wallet.createWallet(password)
        // Runs only after the gateway call returns, so a failed creation skips this save.
        passwordManager.savePassword(password)
        return created
    }

    suspend fun createWalletFromPassword(requestPassword: suspend () -> String?): CreateWalletResp {
        // The supplied value is trimmed, and null or blank raises WalletPasswordRequired before
        // the gateway is called.
        val password = requestPassword.invoke()?.trim()
        if (password.isNullOrEmpty()) {
            throw CROSSxError.WalletPasswordRequired
        }
        val created = wallet.createWallet(password)
        passwordManager.savePassword(password)
        return created
    }
}
