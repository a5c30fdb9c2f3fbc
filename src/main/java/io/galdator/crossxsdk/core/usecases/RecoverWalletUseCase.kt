/*
 * Holds the WalletGateway through which a wallet is recovered from share C.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway

internal class RecoverWalletUseCase(val repository: WalletGateway)
