/*
 * Adds one wallet index after those already connected. It then rebuilds the whole address list
 * from what the use cases return afterwards, rather than appending a single entry.
 */
package io.galdator.crossxsdk.sdk.internal

import io.galdator.crossxsdk.sdk.ui.signin.ConnectedWalletOption

/**
 * Prepares the index after the highest one in [current] (0 when the list is empty),
 * then loads the addresses and maps them to list items, marking [selectedAddress].
 */
suspend fun SdkService.nextIndexLambda(
    current: List<ConnectedWalletOption>,
    selectedAddress: String?,
): List<WalletAddressListItem> {
    // Example: indices 0, 2 and 1 give start 3; an empty list gives -1 + 1 = 0.
    val start = (current.maxOfOrNull { it.index } ?: -1) + 1
    // The new index is prepared before useCases() and the fetch run.
    unlockForChain(start)
    val service = useCases()
    // The selected address is passed along so that its item is marked in the returned list.
    return service.getAddresses.api.fetchAddresses().toAddressItems(selectedAddress)
}
