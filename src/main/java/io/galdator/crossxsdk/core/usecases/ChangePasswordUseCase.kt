/*
 * Changes the wallet password on the server and then stores the new one locally, either through a
 * strong-biometric password saver or through PasswordManager's own save. Both inputs are trimmed
 * and must be non-empty. The biometric saver is prepared before the server call, so missing
 * biometric support fails while the old password is still in effect.
 */
package io.galdator.crossxsdk.core.usecases

import androidx.biometric.BiometricManager
import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.adapters.security.BiometricMode
import io.galdator.crossxsdk.adapters.wallet.WalletGateway
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.gateway.ChangePasswordResp
import io.galdator.crossxsdk.core.utils.ResourceMessages

internal class ChangePasswordUseCase(
    private val wallet: WalletGateway,
    private val passwordManager: PasswordManager
) {
    suspend fun changePassword(newPassword: String, oldPassword: String): ChangePasswordResp {
        val trimmedOldPassword = oldPassword.trim()
        if (trimmedOldPassword.isEmpty()) throw CROSSxError.WalletPasswordRequired

        val trimmedNewPassword = newPassword.trim()
        if (trimmedNewPassword.isEmpty()) throw CROSSxError.WalletPasswordRequired

        // With biometrics enabled, the new password is stored through a strong-biometric saver
        val securityHandle = if (!passwordManager.isBiometricEnabled) {
            null
        } else {
            // Strong biometrics must be available on the cipher provider's context, and weaker
            // authenticators do not qualify. A missing provider or a failed check throws before
            // anything is changed.
            val cipherProvider = passwordManager.secureStore
                ?: throw passwordManager.biometricUnavailableError()
            val supportedLevel = if (BiometricManager.from(cipherProvider.applicationContext)
                    .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS
            ) BiometricMode.StrongCrypto else null
            if (supportedLevel == null) throw passwordManager.biometricUnavailableError()
            val level = if (BiometricManager.from(cipherProvider.applicationContext)
                    .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS
            ) BiometricMode.StrongCrypto else null
            if (level == null) {
                throw CROSSxError.AuthFailed(ResourceMessages.formatMessage(R.string.crossx_biometric_unavailable))
            }
            when (level) {
                BiometricMode.StrongCrypto -> cipherProvider.authorizeUseCase()
                else -> throw CROSSxError.AuthFailed(ResourceMessages.formatMessage(R.string.crossx_biometric_unavailable))
            }
        }

        return try {
            val resp = wallet.changePassword(
                password = trimmedOldPassword,
                newPassword = trimmedNewPassword
            )

            // The new password is saved locally only after the server accepts the change. When a
            // handle exists, only the handle saves it, and PasswordManager.savePassword is
            // skipped.
            if (securityHandle != null) {
                securityHandle.savePassword(trimmedNewPassword)
            } else {
                passwordManager.savePassword(trimmedNewPassword)
            }

            resp
        } catch (e: Throwable) {
            securityHandle?.saved = true
            throw e
        }
    }
}
