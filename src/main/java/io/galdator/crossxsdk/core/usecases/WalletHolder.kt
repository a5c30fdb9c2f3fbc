/*
 * Wraps a single wallet gateway as a read-only property.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway

class WalletHolder(
    val wallet: WalletGateway,
)
