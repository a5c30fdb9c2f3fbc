/*
 * Renders one clickable wallet row: an avatar drawn from the address, a column with the name and
 * an abbreviated second line, and an optional trailing marker. All values are fixed constructor
 * fields, so showing a different wallet takes a new instance.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.galdator.crossxsdk.sdk.ui.confirm.AddressAbbreviator
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor

internal class ConnectedWalletRowContent(
    private val onClick: () -> Unit,
    private val address: String?,
    private val showCurrentMarker: Boolean,
    private val name: String,
    private val imageUrl: String
) {

    /**
     * This must be called during composition. It only reads the stored fields and keeps no state
     * of its own.
     */
    @Composable
    fun Content() {
        // Modifier order matters here. fillMaxWidth comes before clickable, and clickable before
        // padding, so the touch area and ripple span the full width including the 16 dp padding.
        // Children are spaced 12 dp apart.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The avatar is passed the full address, not the abbreviated text.
            WalletAvatar(address)

            // Wallet info
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The name is held to one line and cut with an ellipsis, so a long name never
                // makes the row taller.
                Text(
                    text = name,
                    color = CrossColor.textIconPrimary,
                    fontSize = 14.sp,
                    lineHeight = 18.2.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = AddressAbbreviator.abbreviateAddress(imageUrl),
                    color = CrossColor.textIconTertiary,
                    fontSize = 14.sp,
                    lineHeight = 18.2.sp,
                    fontWeight = FontWeight.Normal,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // Current badge
            if (showCurrentMarker) {
                // When the flag is false nothing is drawn here, and the weighted column stretches
                // to the row's end.
                CurrentWalletBadge()
            }
        }
    }

}
