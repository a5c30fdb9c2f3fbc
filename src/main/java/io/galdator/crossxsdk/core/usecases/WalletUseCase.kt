/*
 * Holds a wallet gateway as its repository and asks it which wallet state the user is in.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway
import io.galdator.crossxsdk.core.types.gateway.WalletCheckResp

internal class WalletUseCase(
    val repository: WalletGateway
) {
    suspend fun execute(): WalletCheckResp = repository.checkWallet()
}
