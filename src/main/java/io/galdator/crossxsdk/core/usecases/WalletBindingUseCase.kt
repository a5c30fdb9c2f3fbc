/*
 * Keeps a WalletGateway; passwordManager is a constructor argument only.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway

public class WalletBindingUseCase public constructor(public val wallet: WalletGateway, passwordManager: PasswordManager)
