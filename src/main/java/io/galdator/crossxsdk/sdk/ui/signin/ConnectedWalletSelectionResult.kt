/*
 * Sealed result whose only case, Select, carries the chosen address and index.
 */
package io.galdator.crossxsdk.sdk.ui.signin

sealed interface ConnectedWalletSelectionResult {
    data class Select(
        val address: String,
        val index: Int
    ) : ConnectedWalletSelectionResult
}
