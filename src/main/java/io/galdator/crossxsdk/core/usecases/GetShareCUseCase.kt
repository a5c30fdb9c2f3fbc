/*
 * Exposes the wallet gateway that reads share C; the password manager argument is not stored.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway

internal class GetShareCUseCase(
    val gateway: WalletGateway,
    passwordManager: PasswordManager,
)
