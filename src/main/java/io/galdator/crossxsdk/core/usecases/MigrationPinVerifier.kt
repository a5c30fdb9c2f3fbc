/*
 * Checks a recovery PIN for a signed-in Google account. Both inputs are trimmed and validated
 * locally, then sent to the wallet gateway. A rejected PIN becomes a MigrationPinFailed error
 * carrying the lock and attempt details.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.MigrationPinFailureInfo
import io.galdator.crossxsdk.core.types.gateway.VerifyPinResp

internal class MigrationPinVerifier(
    private val wallet: WalletGateway
) {

    suspend fun verifyPin(
        googleSub: String,
        pin: String
    ): VerifyPinResp {
        val sub = googleSub.trim()
        if (sub.isEmpty()) {
            throw CROSSxError.AuthFailed("Google sub is missing. Please sign in again.")
        }

        val code = pin.trim()
        // Only exactly four digits pass: " 1234 " becomes "1234", while "123" or "12a4" fail here
        // before any gateway call is made.
        if (code.length != 4 || !code.all { it.isDigit() }) {
            throw CROSSxError.UserRejected
        }

        val resp = wallet.verifyRecoveryPin(
            sub = sub,
            recoveryPin = code
        )

        // A null valid counts as a failure, the same as false.
        if (resp.valid == true) return resp

        val status = resp.pinStatus
        throw CROSSxError.MigrationPinFailed(
            MigrationPinFailureInfo(
                permanent = false,
                lockExpiresAt = status?.lockExpiresAt ?: 0L,
                maxAttempts = status?.maxAttempts ?: 0,
                remainingAttempts = status?.remainingAttempts ?: 0
            )
        )
    }
}
