/*
 * Holds a wallet gateway and declares no behaviour of its own.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway

internal class WalletUseCase(
    private val wallet: WalletGateway
)
