/*
 * Renders the body of a dialog that lists connected wallets. It has a header with a title and a
 * close button, a description, a scrollable list of wallet rows capped in height, a trailing
 * add-wallet entry and a bottom indicator. Every user action goes back to the caller through the
 * constructor callbacks. The caller also owns the list scroll state, so the class keeps no mutable
 * state of its own.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor

/**
 * The wallets list is read by position both for item keys and for row content. canAddWallet only
 * switches the add entry between enabled and disabled; it never hides it.
 */
internal class ConnectedWalletSelectionDialogContent(
    private val listState: LazyListState,
    private val wallets: List<ConnectedWalletOption>,
    private val onWalletSelected: (ConnectedWalletOption) -> Unit,
    private val canAddWallet: Boolean,
    private val onAddWallet: () -> Unit,
    private val onClose: () -> Unit,
) {
    /**
     * 弹窗内容主体：标题栏、描述与钱包列表。
     */
    @Composable
    fun Content() {
        Column(
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The title has weight 1f, so it fills the width the 32dp close button leaves. A long
            // title wraps instead of pushing the button out of the row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, top = 16.dp, end = 8.dp, bottom = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.crossx_signin_connected_wallet_title),
                    modifier = Modifier.weight(1f),
                    color = CrossColor.textIconPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 20.8.sp,
                )
                // Pressing the button only calls onClose; closing the dialog is left to the
                // caller.
                IconButton(
                    onClick = onClose,
                    modifier = Modifier.size(32.dp),
                ) {
                    closeIcon(Modifier.size(20.dp))
                }
            }
            Text(
                text = stringResource(R.string.crossx_signin_connected_wallet_description),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp),
                color = CrossColor.textIconTertiary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 18.2.sp,
            )
            Spacer(modifier = Modifier.height(16.dp))
            // heightIn(max = 400.dp) lets a short list shrink to its content, while a longer one
            // stops at 400dp and scrolls. Because listState comes from the caller, the scroll
            // position survives recomposition of this content.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 400.dp)
                    .padding(horizontal = 20.dp),
                state = listState,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                buildWalletList(this)
            }
            Spacer(modifier = Modifier.height(16.dp))
            // The indicator sits outside the LazyColumn after a 16dp gap, so it stays fixed while
            // the wallets scroll.
            BottomIndicator()
        }
    }

    /**
     * 构建钱包列表及「新增钱包」入口项。
     */
    private fun buildWalletList(lazyListScope: LazyListScope) {
        // Adds one row per wallet, keyed by address through walletKey. LazyColumn rejects
        // duplicate keys, so every address must be unique and must differ from "add-wallet". The
        // lambda's index is the list position, while the row shows wallet.index.
        lazyListScope.items(
            count = wallets.size,
            key = { index -> walletKey(wallets[index]) },
        ) { index ->
            val wallet = wallets[index]
            // onClick captures this row's wallet, so tapping the row at position 2 calls
            // onWalletSelected with wallets[2].
            ConnectedWalletRow(
                name = wallet.name,
                index = wallet.index,
                address = wallet.address,
                addressImageUrl = wallet.imageUrl,
                isCurrentWallet = wallet.isCurrent,
                onClick = { onWalletSelected(wallet) },
            )
        }
        // The add-wallet entry is always appended after every wallet row and keeps a fixed key, so
        // it is not recreated when wallets change. With an empty wallets list it is the only item.
        lazyListScope.item(
            key = "add-wallet",
        ) {
            ConnectedWalletSelectionItem(
                enabled = canAddWallet,
                onClick = onAddWallet,
            )(this)
        }
    }

    /**
     * 以钱包地址作为列表项的 key。
     */
    private fun walletKey(wallet: ConnectedWalletOption): String {
        // The key depends on the address alone, so a wallet whose name or current flag changes
        // keeps the same item identity.
        return wallet.address
    }
}
