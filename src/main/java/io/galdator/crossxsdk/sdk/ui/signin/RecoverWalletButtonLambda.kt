/*
 * Draws the inside of the recover-wallet button as a full-width row: a 28 dp icon, then bold 18 sp
 * text, with 16 dp between them. Both the text and the icon's content description come from the
 * same string resource.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.galdator.crossxsdk.R

/**
 * Content of the recover-wallet button in the wallet-found sheet: the Cross icon followed by the label.
 */
object RecoverWalletButtonLambda {

    /**
     * The RowScope receiver means this can only be called from a Row-style content lambda, such as
     * a button's content slot. It cannot be called as a plain function.
     */
    @Composable
    fun RowScope.RecoverWalletButtonContent() {
        // defaultMinSize sits before padding, so the whole row is at least 40 dp tall, and the 2
        // dp vertical padding falls inside that minimum. defaultMinSize only applies when the
        // parent sets no minimum height of its own.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 40.dp)
                .padding(vertical = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Icon
            Image(
                painter = painterResource(R.drawable.ic_cross),
                contentDescription = stringResource(R.string.crossx_signin_recover_wallet_button),
                modifier = Modifier.size(28.dp),
            )

            // Label
            Text(
                text = stringResource(R.string.crossx_signin_recover_wallet_button),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 23.sp,
            )
        }
    }

}
