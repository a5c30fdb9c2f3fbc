/*
 * Forwards typed data as a raw JSON element to the mnemonic wallet port, with the uuid, chain id
 * and optional sender, and returns the port's response unchanged.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.core.ports.WalletMnemonicPort
import io.galdator.crossxsdk.core.types.gateway.SignTypedDataResp
import kotlinx.serialization.json.JsonElement

/** Signs typed data with the mnemonic wallet. */
class SignWalletTypedDataUseCase(
    private val wallet: WalletMnemonicPort,
) {
    suspend fun execute(
        uuid: String,
        typedData: JsonElement,
        chainId: String,
        from: String? = null,
    ): SignTypedDataResp =
        wallet.signTypedData(uuid, typedData, chainId, from)
}
