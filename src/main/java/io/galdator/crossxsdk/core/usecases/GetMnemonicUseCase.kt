/*
 * Exposes the wallet gateway that reads the mnemonic; the caller supplies the password.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway

internal class GetMnemonicUseCase(
    val gateway: WalletGateway,
    passwordManager: PasswordManager,
)
