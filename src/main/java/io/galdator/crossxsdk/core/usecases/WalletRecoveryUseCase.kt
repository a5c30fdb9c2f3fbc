/*
 * Stores a public WalletGateway; passwordManager isn't held as property.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway

public class WalletRecoveryUseCase public constructor(public val wallet: WalletGateway, passwordManager: PasswordManager)
