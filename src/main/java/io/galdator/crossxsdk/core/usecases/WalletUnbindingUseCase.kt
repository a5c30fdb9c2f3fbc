/*
 * Exposes a WalletGateway; passwordManager is accepted but never kept.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway

public class WalletUnbindingUseCase public constructor(public val wallet: WalletGateway, passwordManager: PasswordManager)
