/*
 * Holds a WalletGateway reference and declares no methods of its own.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway

class WalletSignerUseCase(private val wallet: WalletGateway)
