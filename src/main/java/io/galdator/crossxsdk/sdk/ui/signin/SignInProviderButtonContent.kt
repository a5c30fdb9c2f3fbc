/*
 * Lays out the inside of a sign-in provider button: a 40dp provider icon followed by a bold label,
 * both formatted from providerName. Content is an extension on RowScope, so it can only be called
 * inside a Row-based content slot.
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

internal class SignInProviderButtonContent(
    private val iconRes: Int,
    private val providerName: String,
) {
    /**
     * 渲染按钮内部内容，包括提供商图标与标题文案。
     */
    @Composable
    fun RowScope.Content() {
        // The 40dp minimum height matches the icon, and the 2dp vertical padding makes the row at
        // least 44dp tall. fillMaxWidth keeps icon and label at the start edge rather than letting
        // the parent centre them.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 40.dp)
                .padding(vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // providerName is inserted into the content description, so screen readers name the
            // specific provider instead of a generic logo.
            Image(
                painter = painterResource(iconRes),
                contentDescription = stringResource(
                    R.string.crossx_signin_provider_logo_cd,
                    providerName,
                ),
                modifier = Modifier.size(40.dp),
            )
            // No colour is set, so the label takes its colour from the surrounding text style and
            // content colour.
            Text(
                text = stringResource(R.string.crossx_signin_with_provider, providerName),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 23.sp,
            )
        }
    }
}
