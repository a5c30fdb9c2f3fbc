/*
 * Signs prepared EIP-712 typed data through the WalletGateway with the wallet password saved on
 * this device.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway
import io.galdator.crossxsdk.core.types.gateway.SignTypedDataResp
import kotlinx.serialization.json.JsonElement

internal class SignPreparedTypedDataUseCase(val wallet: WalletGateway, private val passwordManager: PasswordManager) {
    suspend fun execute(uuid: String, typedData: JsonElement, chainId: String, from: String?): SignTypedDataResp =
        wallet.signTypedData(passwordManager.getStoredPassword(), uuid, typedData, chainId, from)
}
