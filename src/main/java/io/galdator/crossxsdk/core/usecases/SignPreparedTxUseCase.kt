/*
 * Signs a prepared transaction through the WalletGateway with the wallet password saved on this
 * device.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway
import io.galdator.crossxsdk.core.types.gateway.SignTxResp
import io.galdator.crossxsdk.core.types.gateway.UnsignedTx

internal class SignPreparedTxUseCase(val wallet: WalletGateway, private val passwordManager: PasswordManager) {
    suspend fun execute(uuid: String, unsignedTx: UnsignedTx, chainId: String): SignTxResp =
        wallet.signTransaction(passwordManager.getStoredPassword(), uuid, unsignedTx, chainId)
}
