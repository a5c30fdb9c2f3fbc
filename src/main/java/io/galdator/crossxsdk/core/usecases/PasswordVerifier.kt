/*
 * Verifies a wallet password with the gateway. checkPassword does the trim, the empty check and
 * the remote check. verifyPassword then stores the trimmed password through PasswordManager, while
 * getTrimmedPassword returns it without saving. A rejected password raises WalletPinFailed with
 * the lock and attempt state the gateway reported.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.MigrationPinFailureInfo
import io.galdator.crossxsdk.core.types.gateway.VerifyPasswordResp

internal class PasswordVerifier(
    val gateway: WalletGateway,
    val passwordManager: PasswordManager
) {
    suspend fun verifyPassword(password: String): VerifyPasswordResp {
        // Saving happens only after checkPassword returns, so an empty or rejected password is
        // never stored.
        val (trimmed, resp) = checkPassword(password)
        passwordManager.savePassword(trimmed)
        return resp
    }

    /**
     * Verifies the password and returns the trimmed password string without auto-saving.
     * Use this when the caller needs to pass the password to another operation.
     * The caller is responsible for saving the password if the overall operation succeeds.
     */
    suspend fun getTrimmedPassword(password: String): String = checkPassword(password).first

    suspend fun checkPassword(password: String): Pair<String, VerifyPasswordResp> {
        val trimmed = password.trim()
        if (trimmed.isEmpty()) throw CROSSxError.WalletPasswordRequired

        val resp = gateway.verifyPassword(
            password = trimmed
        )
        // A null valid is a rejection too, and any absent status fields become false or zero.
        if (resp.valid != true) {
            val status = resp.passwordStatus
            throw CROSSxError.WalletPinFailed(
                MigrationPinFailureInfo(
                    permanent = status?.permanent ?: false,
                    lockExpiresAt = status?.lockExpiresAt ?: 0L,
                    maxAttempts = status?.maxAttempts ?: 0,
                    remainingAttempts = status?.remainingAttempts ?: 0
                )
            )
        }
        return trimmed to resp
    }
}
