/*
 * Passes a message-signing request straight to the mnemonic wallet port and returns its response
 * unchanged.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.core.ports.WalletMnemonicPort
import io.galdator.crossxsdk.core.types.gateway.SignMessageResp

/** Signs a message with the mnemonic wallet. */
class SignWalletMessageUseCase(
    private val wallet: WalletMnemonicPort,
) {
    /**
     * from defaults to null, and that null is forwarded to the port as is.
     */
    suspend fun execute(
        uuid: String,
        message: String,
        from: String? = null,
    ): SignMessageResp = wallet.signMessage(uuid, message, from)
}
