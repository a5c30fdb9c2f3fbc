/*
 * Holds a WalletGateway reference and declares no methods of its own.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway

@Suppress("unused")
class WalletAddressUseCase(private val wallet: WalletGateway)
