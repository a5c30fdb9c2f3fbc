/*
 * Signs a prepared message through the WalletGateway with the wallet password saved on this
 * device.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway
import io.galdator.crossxsdk.core.types.gateway.SignMessageResp

internal class SignPreparedMessageUseCase(val wallet: WalletGateway, private val passwordManager: PasswordManager) {
    suspend fun execute(uuid: String, message: String, from: String?): SignMessageResp =
        wallet.signMessage(passwordManager.getStoredPassword(), uuid, message, from)
}
