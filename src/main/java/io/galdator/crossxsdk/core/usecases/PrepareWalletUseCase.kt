/*
 * Asks the mnemonic wallet port to prepare a sign, message, typed-data or send action from JSON
 * parameters.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.core.ports.WalletMnemonicPort
import io.galdator.crossxsdk.core.types.gateway.PrepareAction
import io.galdator.crossxsdk.core.types.gateway.PrepareResp
import kotlinx.serialization.json.JsonElement

class PrepareWalletUseCase(
    private val wallet: WalletMnemonicPort
) {
    /**
     * params is not validated here before it reaches the port.
     */
    suspend fun execute(action: PrepareAction, params: JsonElement): PrepareResp {
        return wallet.prepare(action, params)
    }
}
