/*
 * Verifies a PIN against the challenge held by this instance and turns the outcome into a sign-in
 * validation result. Success yields null. A migration PIN failure becomes a displayable result
 * whose disabled flag follows the lock state, and any other error is thrown.
 */
package io.galdator.crossxsdk.sdk.internal

import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.NetworkError
import io.galdator.crossxsdk.core.utils.GatewayResponseParser
import io.galdator.crossxsdk.sdk.WalletUseCases
import io.galdator.crossxsdk.sdk.ui.signin.RecoverPinValidationResult

internal class VerifyPinAction(
    private val owner: WalletFacadeDelegate,
    private val session: WalletUseCases,
    private val challenge: String,
) {
    suspend operator fun invoke(credential: String): RecoverPinValidationResult? {
        // Any exception from the call is captured here; if there is none, null is returned before
        // any mapping happens.
        val err = runCatching {
            session.verifyPin.verifyPin(challenge, credential)
        }.exceptionOrNull() ?: return null

        // Map known gateway error codes to typed PIN failures; otherwise keep the original error.
        val mapped = when (err) {
            is NetworkError.ApiError -> when (err.code) {
                -10027 -> GatewayResponseParser.parseMigrationPinFailure(err.raw)
                    ?.let(CROSSxError::MigrationPinFailed)
                -10031 -> GatewayResponseParser.parsePasswordStatus(err.raw)
                    ?.let(CROSSxError::WalletPinFailed)
                else -> null
            }
            else -> null
        } ?: err

        // Only MigrationPinFailed is returned. A WalletPinFailed from code -10031, an ApiError
        // whose body does not parse, or any other error is thrown to the caller.
        return when (mapped) {
            is CROSSxError.MigrationPinFailed ->
                RecoverPinValidationResult(
                    message = WalletFacadeDelegate.describe(mapped),
                    disabled = mapped.info.isLocked,
                    lockInfo = mapped.info,
                )
            else -> throw mapped
        }
    }
}
