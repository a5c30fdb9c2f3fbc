/*
 * Exposes the wallet gateway that reads a private key; the caller supplies the password.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway

internal class GetPrivateKeyUseCase(
    val gateway: WalletGateway,
    passwordManager: PasswordManager
)
