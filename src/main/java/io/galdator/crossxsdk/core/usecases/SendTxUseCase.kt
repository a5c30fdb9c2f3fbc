/*
 * Sends a transaction through the wallet gateway. When the response carries a non-blank hash, it
 * also starts a detached coroutine that waits for the token transfer, and the caller gets the
 * response without waiting for that follow-up.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.gateway.SendTxResp
import io.galdator.crossxsdk.core.types.gateway.UnsignedTx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * UseCase for sending blockchain transactions.
 */
internal class SendTxUseCase(
    private val wallet: WalletGateway,
    private val passwordManager: PasswordManager
) {
    /** Sends a prepared transaction with the wallet password saved on this device. */
    suspend fun execute(uuid: String, tx: UnsignedTx, chainId: String): SendTxResp =
        signAndSend(passwordManager.getStoredPassword(), uuid, tx, chainId)


    /**
     * Sends [tx] through the wallet and returns the result.
     *
     * When the response carries a transaction hash, a background follow-up is started.
     *
     * @param password Wallet password; must not be blank.
     * @param tx       Unsigned transaction to send.
     * @param network  Network identifier.
     * @return The wallet's response.
     */
    suspend fun signAndSend(
        password: String,
        clientId: String,
        tx: UnsignedTx,
        network: String
    ): SendTxResp {
        // Surrounding whitespace is stripped before use, and a blank or whitespace-only password
        // fails before the wallet is called.
        val pwd = password.trim().ifEmpty { throw CROSSxError.WalletPasswordRequired }
        val resp = wallet.sendTransaction(pwd, clientId, tx, network)
        // Follow up on the transaction in the background — fire and forget
        val txHash = resp.txHash?.trim()?.takeIf { it.isNotEmpty() }
        if (txHash != null) {
            // Each call builds its own scope on the IO dispatcher, so cancelling the caller's
            // scope does not stop the follow-up. runCatching drops any failure from the wait.
            CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
                runCatching { wallet.waitForTokenTransfer(tx.from, txHash, network) }
            }
        }
        return resp
    }
}
