/*
 * Signs a message for the current session's user through the wallet provider on the given network.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.core.ports.WalletProviderPort
import io.galdator.crossxsdk.core.services.SessionService
import io.galdator.crossxsdk.core.types.NetworkId
import io.galdator.crossxsdk.core.types.SignatureResult

class SignMessageUseCase(
    private val sessionTokenResolver: SessionService,
    private val walletProvider: WalletProviderPort
) {
    suspend fun execute(message: String, networkId: String): SignatureResult {
        // The user id comes from the session resolver, and the message itself is forwarded
        // unchecked.
        val userId = sessionTokenResolver.getVerifiedPayload().sub
        return walletProvider.signMessage(message, userId, NetworkId(networkId))
    }
}
