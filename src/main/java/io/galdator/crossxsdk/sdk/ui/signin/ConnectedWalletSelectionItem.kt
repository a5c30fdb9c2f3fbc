/*
 * Adapts a connected-wallet entry into a lazy-list item that renders an add-wallet row, which
 * ignores taps whenever the item is disabled.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** List item of the connected-wallet selection dialog. */
internal class ConnectedWalletSelectionItem(
    private val enabled: Boolean,
    private val onClick: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        AddWalletRow(enabled = enabled, onClick = onClick)
    }
}
