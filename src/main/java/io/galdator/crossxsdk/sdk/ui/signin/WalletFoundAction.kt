/*
 * Lists the two responses to a found wallet: recover it or skip.
 */
package io.galdator.crossxsdk.sdk.ui.signin

enum class WalletFoundAction {
    Recover,
    Skip
}

/** The wallet-found sheet's callback names the same two responses RecoveryOption. */
internal typealias RecoveryOption = WalletFoundAction
