/*
 * Registers an action (sign a message, typed data or a transaction, or send one) with the
 * gateway's prepare call and returns the uuid response that the signing call then quotes.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway
import io.galdator.crossxsdk.core.types.gateway.PrepareAction
import io.galdator.crossxsdk.core.types.gateway.PrepareResp
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

internal class PrepareActionUseCase(private val wallet: WalletGateway) {
    suspend fun execute(action: PrepareAction, params: JsonElement): PrepareResp =
        wallet.prepareAction(action, params.jsonObject)
}
