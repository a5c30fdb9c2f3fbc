/*
 * Checks the stored wallet password with the wallet and returns it when the wallet accepts it. If
 * it is rejected, WalletPasswordChanged is raised. Also exposes a regex of characters treated as
 * unsafe.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway
import io.galdator.crossxsdk.core.types.CROSSxError

/**
 * Wallet password verification use case.
 *
 * OWNS:
 * - Verifies that the stored wallet password is still valid via the wallet.
 *
 * USES:
 * - [WalletGateway.verifyPassword] — port call.
 * - [PasswordManager] — retrieves the stored wallet password.
 */
@Suppress("TooManyFunctions")
internal object WalletPasswordVerifier {

    suspend fun verifyPassword(
        wallet: WalletGateway,
        passwordManager: PasswordManager,
    ): String {
        val password = passwordManager.getStoredPassword()
        val verifyResp = wallet.verifyPassword(password)
        // Because the check is valid != true, a missing flag fails the same way as false.
        if (verifyResp.valid != true) throw CROSSxError.WalletPasswordChanged
        return password
    }

    /**
     * Matches characters treated as unsafe (markup, quoting, shell and template characters, typographic quotes).
     */
    val unsafeCharsPattern = Regex("[<>\"';\\\\{}\\$&|`\\u201C\\u201D\\u2018\\u2019]")

}
