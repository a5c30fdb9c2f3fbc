/*
 * Holds the string keys under which the SDK persists auth tokens, user and OAuth details, wallet
 * data and biometric unlock settings; it only defines names, and each constant must stay unique so
 * entries do not overwrite each other.
 */
package io.galdator.crossxsdk.core.types

/**
 * Storage keys for persisted SDK values.
 */
object StorageKeys {
    /**
     * Changing a key string leaves values saved under the old string unread.
     */
    const val ACCESS_TOKEN = "crossx_auth_token"

    /**
     * AUTH_TOKEN is an alias with the same value, so reads and writes through either name hit one
     * entry.
     */
    @Deprecated("Use ACCESS_TOKEN", ReplaceWith("ACCESS_TOKEN"))
    const val AUTH_TOKEN = ACCESS_TOKEN
    const val REFRESH_TOKEN = "crossx_refresh_token"
    const val AUTH_SESSION_VERIFIED = "crossx_auth_session_verified"
    const val USER_ID = "crossx_user_id"
    const val USER_EMAIL = "crossx_user_email"
    const val USER_LOGIN_TYPE = "crossx_user_login_type"
    const val OAUTH_ACCESS_TOKEN = "crossx_oauth_access_token"
    const val OAUTH_ID_TOKEN = "crossx_oauth_id_token"
    const val OAUTH_SUB = "crossx_oauth_sub"
    const val OAUTH_STATE = "crossx_oauth_state"
    const val WALLET_SHARE_C = "crossx_wallet_share_c"
    const val WALLET_ADDRESS = "crossx_wallet_address"
    /** Wallet password */
    const val WALLET_PASSWORD = "crossx_wallet_password"
    /** Biometric unlock preference for the wallet password */
    const val WALLET_PASSWORD_BIOMETRIC_ENABLED = "crossx_wallet_password_biometric_enabled"
    /** Ciphertext of the wallet password for biometric unlock */
    const val WALLET_PASSWORD_BIOMETRIC_CIPHERTEXT = "crossx_wallet_password_biometric_ciphertext"
    /** Ciphertext of the wallet password for the weak biometric mode */
    const val WALLET_PASSWORD_BIOMETRIC_WEAK_CIPHERTEXT = "crossx_wallet_password_biometric_weak_ciphertext"
    /** Active biometric mode */
    const val WALLET_PASSWORD_BIOMETRIC_MODE = "crossx_wallet_password_biometric_mode"
}
