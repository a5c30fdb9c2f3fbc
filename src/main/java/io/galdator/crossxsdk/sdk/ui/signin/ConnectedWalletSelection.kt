/*
 * Shows the connected-wallet dialog from remembered composable state and turns its three callbacks
 * into results. A pick calls complete with the wallet's address and index, and a dismiss calls
 * complete with null. A connect tap launches a coroutine that hands the loading, wallet-list and
 * dialog-visibility states to LoadItemsLambda. Because the dialog reads those states on every
 * pass, anything written into them redraws it, while the companion helpers keep no state of their
 * own.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import io.galdator.crossxsdk.sdk.internal.NextIndexLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Dialog listing the connected wallets. The picked wallet goes to
 * `complete`, a dismiss sends `null`; "connect wallet" loads more
 * wallets through [host].
 */
internal class ConnectedWalletSelection(
    private val host: NextIndexLambda,
    private val wallets: ArrayList<ConnectedWalletOption>,
) {
    @Composable
    fun showConnectedWalletSelection(
        complete: (AddressSelection?) -> Unit,
        fail: (Throwable?) -> Unit,
    ) {
        // Seeded from the constructor list only on first composition; after that, only writes to
        // this state replace the list the dialog shows.
        val currentWallets = remember { mutableStateOf<List<ConnectedWalletOption>>(wallets) }
        val showDialog = remember { mutableStateOf(false) }
        val isLoadingWallets = remember { mutableStateOf(false) }
        // Tied to this composition, so coroutines launched from it are cancelled when the dialog
        // leaves the composition.
        val scope = rememberCoroutineScope()

        val displayWallets = currentWallets.value

        // Keyed on the callbacks, so the dialog receives the same lambda objects across
        // recompositions and new ones only when complete, fail or the scope change.
        val handleSelect = remember(complete) { { wallet: ConnectedWalletOption -> forwardSelection(wallet = wallet, complete) } }
        val handleConnectWallet = remember(scope, host, fail) {
            {
                launchConnect(
                    isLoading = isLoadingWallets,
                    host = host,
                    wallets = currentWallets,
                    showDialog = showDialog,
                    onError = fail,
                    scope = scope,
                )
            }
        }
        val handleDismiss = remember(complete) { { dismiss(complete) } }

        WalletSelectionComposables.ConnectedWalletSelectionDialog(
            wallets = displayWallets,
            onSelect = handleSelect,
            onConnectWallet = handleConnectWallet,
            onDismiss = handleDismiss,
            showDialog = showDialog.value,
            isLoadingWallets = isLoadingWallets.value,
        )
    }

    private companion object {
        fun forwardSelection(wallet: ConnectedWalletOption, complete: (AddressSelection?) -> Unit) {
            complete(AddressSelection(wallet.address, wallet.index))
        }

        // Ignores the tap while a previous load is still running.
        fun launchConnect(
            isLoading: MutableState<Boolean>,
            host: NextIndexLambda,
            wallets: MutableState<List<ConnectedWalletOption>>,
            showDialog: MutableState<Boolean>,
            onError: (Throwable?) -> Unit,
            scope: CoroutineScope,
        ) {
            if (isLoading.value) return
            // isLoading is only read here, never set; the same holder goes to LoadItemsLambda
            // together with the list and dialog states.
            scope.launch { LoadItemsLambda(isLoading, host, wallets, showDialog, onError) }
        }

        fun dismiss(complete: (AddressSelection?) -> Unit) {
            complete(null)
        }
    }
}
