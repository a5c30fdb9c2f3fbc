/*
 * Creates a wallet through the gateway and then saves its password through
 * PasswordManager.savePassword, so it lands wherever the biometric flag points. One path reuses a
 * stored password or asks for one; the other always asks the caller.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.gateway.CreateWalletResp
import io.galdator.crossxsdk.sdk.internal.NonBlankResultLambda
import io.galdator.crossxsdk.sdk.internal.RequireNonBlankString

class WalletCreator(
    private val wallet: WalletGateway,
    private val passwordManager: PasswordManager
) {
    suspend fun createWallet(requestPassword: RequireNonBlankString): CreateWalletResp {
        val password = passwordManager.withPassword(requestPassword)
        val created = wallet.createWallet(password)
        // Runs only after the gateway call returns, so a failed creation skips this save.
        passwordManager.savePassword(password)
        return created
    }

    suspend fun createWalletFromPassword(requestPassword: NonBlankResultLambda): CreateWalletResp {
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
