/*
 * Sends an unsigned transaction through the mnemonic wallet port, tagged with a uuid and chain id;
 * unlike SendTransactionUseCase, it does no session or address checks.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.core.ports.WalletMnemonicPort
import io.galdator.crossxsdk.core.types.gateway.SendTxResp
import io.galdator.crossxsdk.core.types.gateway.UnsignedTx

class SendWalletTransactionUseCase(
    private val wallet: WalletMnemonicPort
) {
    suspend fun execute(uuid: String, unsignedTx: UnsignedTx, chainId: String): SendTxResp {
        return wallet.sendTransaction(uuid, unsignedTx, chainId)
    }
}
