/*
 * Draws the shared shell of a sign-in bottom sheet: a full-width surface with rounded top corners,
 * a header row holding the title and a close button, and a body column that runs the caller's
 * content in ColumnScope. Callers supply only the title, the close callback and the body, while
 * the colors come from CrossColor and the spacing comes from here.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor

/**
 * Bottom sheet scaffold.
 *
 * Provides: fillMaxWidth surface, RoundedCornerShape(topStart=20dp, topEnd=20dp),
 * CrossColor.getBg() color, title Row (weight-1 title + 28dp close IconButton),
 * and a content slot with the specified horizontal padding and 16.dp spacedBy.
 *
 * @param title the sheet header title text
 * @param onCloseClick callback invoked when the close IconButton is tapped
 * @param horizontalPadding horizontal padding for the content column (default 20.dp)
 * @param modifier optional modifier applied to the outer Surface
 * @param content composable lambda providing the sheet body content
 */
@Composable
fun SignInBottomSheet(
    title: String,
    onCloseClick: () -> Unit,
    horizontalPadding: Dp = 20.dp,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    // The caller's modifier is chained before fillMaxWidth, so what it sets is applied first and
    // the surface still spans the full width. Only the top corners are rounded, and the lower edge
    // stays square.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
        color = CrossColor.bg
    ) {
        // The outer column adds 8dp below the body only, with none above the header.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp)
        ) {
            // The header padding is fixed at 20dp on each side and ignores horizontalPadding, so
            // any other value moves the body out of line with the title.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, end = 20.dp, top = 16.dp, bottom = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the title all the width left after the 28dp button, which keeps
                // the button at the row's end even when the title is short.
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = CrossColor.textIconPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 21.sp
                )

                // Tapping only calls onCloseClick; the sheet does not hide itself, so the caller
                // must act on that callback.
                IconButton(
                    onClick = onCloseClick,
                    modifier = Modifier.size(28.dp)
                ) {
                    closeIcon()
                }
            }

            // spacedBy adds 16dp only between children. Three children get two gaps, 32dp in
            // total, with nothing above the first child or below the last.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = horizontalPadding),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                content = content
            )
        }
    }
}

/** The close button's icon: ic_close tinted with the primary text-icon colour. */
@Composable
internal fun closeIcon(modifier: Modifier = Modifier) {
    Icon(
        painter = painterResource(R.drawable.ic_close),
        contentDescription = stringResource(R.string.crossx_common_close),
        modifier = modifier,
        tint = CrossColor.textIconPrimary
    )
}
