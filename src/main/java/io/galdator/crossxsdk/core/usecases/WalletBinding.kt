/*
 * Keeps a wallet gateway; the password manager argument is not stored.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway

internal class WalletBinding(
    private val wallet: WalletGateway,
    passwordManager: PasswordManager,
) {

}
