/*
 * Forwards an unsigned transaction, with the wallet uuid and chain id, to the mnemonic wallet port
 * and returns the port's signing response unchanged.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.core.ports.WalletMnemonicPort
import io.galdator.crossxsdk.core.types.gateway.SignTxResp
import io.galdator.crossxsdk.core.types.gateway.UnsignedTx

/** Signs an unsigned transaction with the mnemonic wallet. */
class SignWalletTransactionUseCase(
    private val wallet: WalletMnemonicPort,
) {
    suspend fun execute(
        uuid: String,
        unsignedTx: UnsignedTx,
        chainId: String,
    ): SignTxResp = wallet.signTransaction(uuid, unsignedTx, chainId)
}
