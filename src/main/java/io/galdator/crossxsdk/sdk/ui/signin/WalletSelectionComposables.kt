/*
 * Compose building blocks for choosing among connected wallets: a dialog surface with only its top
 * corners rounded, wallet rows with an avatar and a highlighted border for the current one, a
 * check-mark badge, a dashed "add wallet" row and a bottom indicator bar.
 * ConnectedWalletSelectionDialog creates the list scroll state once and hands it to
 * ConnectedWalletSelectionDialogContent. It also hands that state to ScrollToLastItemAction, so
 * the scroll action and the list that is drawn share one state. The two private draw helpers run
 * inside DrawScope callbacks.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor

@Composable
fun ConnectedWalletSelectionDialog(
    wallets: List<ConnectedWalletOption>,
    onWalletSelected: (ConnectedWalletOption) -> Unit,
    onAddWalletClick: () -> Unit,
    onCloseClick: () -> Unit,
    isNewWalletAdded: Boolean = false,
    isAddingWallet: Boolean = false,
    modifier: Modifier = Modifier
) {
    val shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
    // The state is remembered, so it survives recomposition and keeps the scroll position while
    // the wallet list changes.
    val listState = rememberLazyListState()

    // The effect is keyed on the flag and the list size, so it restarts when either changes. For
    // example, a list that grows from 2 to 3 wallets reruns it and cancels any run still in
    // progress. A change to the contents that keeps the size does not rerun it.
    LaunchedEffect(isNewWalletAdded, wallets.size) {
        ScrollToLastItemAction(isNewWalletAdded, listState, wallets).scroll()
    }

    // Modifier order matters here: widthIn first caps the width at 560dp, then fillMaxWidth takes
    // all of it. The surface fills narrow screens and stays 560dp wide on wide ones.
    Surface(
        modifier = modifier
            .widthIn(max = 560.dp)
            .fillMaxWidth(),
        shape = shape,
        color = CrossColor.bg,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp
    ) {
        // The same listState instance goes to the content, so scrolls launched by the effect above
        // move the list the user sees.
        ConnectedWalletSelectionDialogContent(
            listState = listState,
            wallets = wallets,
            onWalletSelected = onWalletSelected,
            canAddWallet = !isAddingWallet,
            onAddWallet = onAddWalletClick,
            onClose = onCloseClick
        ).Content()
    }
}

@Composable
fun ConnectedWalletRow(
    name: String,
    index: Int,
    address: String,
    addressImageUrl: String?,
    isCurrentWallet: Boolean,
    onClick: () -> Unit
) {
    // The index is zero-based but shown one-based, so an empty name at index 0 becomes "Account1".
    // A non-empty name is used as it is.
    val avatarName = name.ifEmpty { "Account${index + 1}" }
    // Only the current wallet gets the primary-colored border. Every other row uses the default
    // border color.
    val borderColor = if (isCurrentWallet) CrossColor.primary else CrossColor.borderDefault

    Surface(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = CrossColor.surfaceDefault,
        border = BorderStroke(1.dp, borderColor)
    ) {
        ConnectedWalletRowContent(onClick, addressImageUrl, isCurrentWallet, avatarName, address).Content()
    }
}

@Composable
fun WalletAvatar(addressImageUrl: String?) {
    val containerColor = CrossColor.surfaceSubtle
    val fallbackTint = CrossColor.textIconSecondary
    val argb = CrossColor.textIconTertiary.toArgb()
    // "%08X" prints the ARGB int as eight uppercase hex digits with alpha first, e.g. 0xFF112233
    // becomes "FF112233". It is sent as the bg query parameter.
    val transparentHex = "%08X".format(argb)
    Box(
        modifier = Modifier
            .size(32.dp)
            .clip(CircleShape)
            .background(containerColor),
        contentAlignment = Alignment.Center
    ) {
        // A null URL skips the network load and shows the fallback icon tinted and smaller, at
        // 20dp against the 28dp image.
        if (addressImageUrl != null) {
            // The error and fallback painters are the same drawable, so a failed load shows the
            // same icon as the null branch. The empty onError adds no handling.
            AsyncImage(
                model = "$addressImageUrl?size=36&bg=$transparentHex",
                contentDescription = null,
                modifier = Modifier
                    .size(28.dp)
                    .clip(CircleShape),
                error = painterResource(R.drawable.ic_address_fallback),
                fallback = painterResource(R.drawable.ic_address_fallback),
                onError = { }
            )
        } else {
            Icon(
                painter = painterResource(id = R.drawable.ic_address_fallback),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = fallbackTint
            )
        }
    }
}

@Composable
fun CurrentWalletBadge() {
    val color = CrossColor.primary
    val checkColor = CrossColor.onPrimary
    Box(
        modifier = Modifier.size(24.dp),
        contentAlignment = Alignment.Center
    ) {
        // The canvas matches the 24dp box, so the circle drawn by drawCheckMark fills the whole
        // badge.
        Canvas(modifier = Modifier.size(24.dp)) {
            drawCheckMark(color, checkColor, this)
        }
    }
}

@Composable
fun AddWalletRow(
    enabled: Boolean,
    onClick: () -> Unit
) {
    val shape = RoundedCornerShape(12.dp)
    val borderColor = CrossColor.borderSubtle
    val textColor = CrossColor.textIconSecondary

    // clip comes before clickable, so the touch ripple follows the rounded shape. drawBehind comes
    // before padding, so the dashed border traces the full box rather than the inset content. When
    // enabled is false, only clicks stop; the colors do not change.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .clickable(enabled = enabled, onClick = onClick)
            .drawBehind {
                drawDashedBorder(borderColor, this)
            }
            .padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_add),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = textColor
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = stringResource(R.string.crossx_signin_connected_wallet_add_wallet),
                color = textColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 20.8.sp
            )
        }
    }
}

@Composable
fun BottomIndicator() {
    // The outer box is 34dp tall with 8dp of bottom padding and bottom-center alignment. The
    // 134x5dp pill therefore sits 8dp above the bottom edge.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(34.dp)
            .padding(bottom = 8.dp),
        contentAlignment = Alignment.BottomCenter
    ) {
        Box(
            modifier = Modifier
                .width(134.dp)
                .height(5.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFF232428))
        )
    }
}

/**
 * The dash pattern is 10dp drawn and then 8dp skipped. Phase 0 starts with a drawn dash. The 12dp
 * corner radius matches the clip shape used by AddWalletRow.
 */
private fun drawDashedBorder(color: Color, scope: DrawScope) {
    with(scope) {
        drawRoundRect(
            color = color,
            cornerRadius = CornerRadius(12.dp.toPx(), 12.dp.toPx()),
            style = Stroke(
                width = 1.dp.toPx(),
                pathEffect = PathEffect.dashPathEffect(
                    intervals = floatArrayOf(10.dp.toPx(), 8.dp.toPx()),
                    phase = 0f
                )
            )
        )
    }
}

private fun drawCheckMark(
    circleColor: Color,
    checkColor: Color,
    scope: DrawScope
) {
    // With no radius or center given, the circle is centered and its radius is half the smaller
    // side. It is drawn first so the check lies on top of it.
    scope.drawCircle(color = circleColor)

    val width = scope.size.width
    val height = scope.size.height
    // The stroke width is converted with the scope's density, so it stays 2.5dp on any screen.
    val strokeWidth = with(scope) { 2.5f.dp.toPx() }

    // All points are fractions of the canvas size, so the check scales with the canvas. On 24dp
    // this short stroke runs from (6.72, 12.96)dp to (10.8, 16.8)dp.
    scope.drawLine(
        color = checkColor,
        start = Offset(width * 0.28f, height * 0.54f),
        end = Offset(width * 0.45f, height * 0.7f),
        strokeWidth = strokeWidth,
        cap = StrokeCap.Round
    )
    // This stroke starts at the point where the first one ends, so the round caps join them into
    // one corner. It rises to (17.76, 8.16)dp on a 24dp canvas.
    scope.drawLine(
        color = checkColor,
        start = Offset(width * 0.45f, height * 0.7f),
        end = Offset(width * 0.74f, height * 0.34f),
        strokeWidth = strokeWidth,
        cap = StrokeCap.Round
    )
}
