/*
 * Signs the user out in three stages: it cancels the pending web auth flow, clears the
 * TokenManager, and then deletes every stored credential key. All failures after clearTokens are
 * swallowed by runCatching.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.core.ports.OAuthPort
import io.galdator.crossxsdk.core.ports.StoragePort
import io.galdator.crossxsdk.core.services.TokenManager

internal class SignOutUseCase(
    public val storage: StoragePort,
    public val oauth: OAuthPort,
    public val tokenStore: TokenManager,
    public val passwordManager: PasswordManager,
) {
    /**
     * The first two steps are outside runCatching, so a failed closeAuthFlow or clearTokens
     * error propagates and skips all the removals below.
     */
    public suspend fun clearStoredCredentials() {
        this.oauth.closeAuthFlow()
        this.tokenStore.clearTokens()
        // These three password steps share one block, so if removing the plain-store password
        // throws, the secure store and biometric flag stay untouched.
        runCatching<Unit> {
            this.passwordManager.plainStore.storage.removeValue("crossx_wallet_password")
            // When secureStore is null this step does nothing, and the biometric flag is still
            // turned off.
            this.passwordManager.secureStore?.clearStoredCredentials()
            this.passwordManager.settings.setBiometricEnabled(false)
        }
        // Each key gets its own runCatching, so a failure on one key does not stop the removal of
        // the remaining keys.
        runCatching<Unit> {
            this.storage.removeValue("crossx_auth_token")
        }
        runCatching<Unit> {
            this.storage.removeValue("crossx_refresh_token")
        }
        runCatching<Unit> {
            this.storage.removeValue("crossx_auth_session_verified")
        }
        runCatching<Unit> {
            this.storage.removeValue("crossx_user_id")
        }
        runCatching<Unit> {
            this.storage.removeValue("crossx_user_email")
        }
        runCatching<Unit> {
            this.storage.removeValue("crossx_user_login_type")
        }
        runCatching<Unit> {
            this.storage.removeValue("crossx_oauth_access_token")
        }
        runCatching<Unit> {
            this.storage.removeValue("crossx_oauth_id_token")
        }
        runCatching<Unit> {
            this.storage.removeValue("crossx_oauth_sub")
        }
        runCatching<Unit> {
            this.storage.removeValue("crossx_oauth_state")
        }
        runCatching<Unit> {
            this.storage.removeValue("crossx_wallet_password")
        }
        runCatching<Unit> {
            this.storage.removeValue("crossx_wallet_password_biometric_enabled")
        }
        runCatching<Unit> {
            this.storage.removeValue("crossx_wallet_password_biometric_ciphertext")
        }
        runCatching<Unit> {
            this.storage.removeValue("crossx_wallet_password_biometric_weak_ciphertext")
        }
        runCatching<Unit> {
            this.storage.removeValue("crossx_wallet_password_biometric_mode")
        }
    }
}
