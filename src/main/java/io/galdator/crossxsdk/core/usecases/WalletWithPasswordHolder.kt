/*
 * Exposes a wallet gateway and takes a password manager at construction.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway

class WalletWithPasswordHolder(
    val wallet: WalletGateway,
    passwordManager: PasswordManager,
)
