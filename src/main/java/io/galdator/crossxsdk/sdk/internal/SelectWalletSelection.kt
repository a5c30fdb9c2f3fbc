/*
 * Extends the wallet list by one address generated through the gateway and returns the full
 * refreshed list, not just the new entry.
 */
package io.galdator.crossxsdk.sdk.internal

import io.galdator.crossxsdk.sdk.ui.signin.ConnectedWalletOption

/**
 * Generates the next wallet address from the gateway, then returns all known addresses.
 */
internal suspend fun WalletFacadeDelegate.selectWalletSelection(
    currentWallets: List<ConnectedWalletOption>,
    baseUrl: String,
): List<ConnectedWalletOption> {
    // Uses the index after the highest existing one, or 0 when the list is empty; indices 0 and 2
    // give 3.
    val nextIndex = (currentWallets.maxOfOrNull { it.index } ?: -1) + 1
    // Generate the next address, then fetch all addresses.
    getWalletAddress(index = nextIndex, baseUrlOverride = baseUrl)
    val addressesResp = getWalletAddresses(baseUrlOverride = baseUrl)
    return toConnectedWalletOptions(addressesResp)
}
