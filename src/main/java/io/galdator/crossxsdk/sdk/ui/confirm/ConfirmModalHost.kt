/*
 * Chooses the layout of a confirmation modal from the modal type, the screen configuration and the
 * request's runtime type. It then passes the shape and modifiers to ConfirmModalHostSurface
 * inside MaterialTheme. Bottom sheets span the full width and round only their top corners.
 * Dialogs get padding, a width cap and a bordered shape that is rounded on every corner.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import io.galdator.crossxsdk.sdk.ui.confirm.ConfirmUiRequest.*
import android.content.res.Configuration
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor
import io.galdator.crossxsdk.sdk.ui.util.UiUtil

@Composable
fun ConfirmModalHost(
    request: ConfirmUiRequest,
    onResult: (ConfirmUiResult) -> Unit,
    type: ConfirmModalType = ConfirmModalType.Dialog,
    containerColor: Color = CrossColor.bg,
) {
    val bottomSheet = type == ConfirmModalType.BottomSheet
    val cfg = LocalConfiguration.current
    // Landscape counts only when the screen is at least 640dp wide, so a landscape screen 600dp
    // wide is treated like portrait.
    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE && cfg.screenWidthDp >= UiUtil.LANDSCAPE_MIN_WIDTH_DP
    val wideApprove = isLandscape && request is ApproveTransaction
    val wideMessage = isLandscape && request is SignatureRequestMessage
    val wideTypedData = isLandscape && request is SignatureRequestTypedData
    val wideComplete = isLandscape && request is TransactionComplete
    // Each flag is true for just one request subtype in wide landscape, and any of the four makes
    // isWide true. For example, a SignatureRequestMessage on a landscape screen 700dp wide gives
    // isWide true, so the dialog branch below caps the width at 600dp and fixes the height at
    // 620dp.
    val isWide = wideApprove || wideMessage || wideTypedData || wideComplete
    val shape = if (bottomSheet) {
        RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
    } else {
        RoundedCornerShape(24.dp)
    }
    // The bottom-sheet branch is checked before isWide, so sheets never get the wide sizing.
    val modifier = if (bottomSheet) {
        Modifier
            .fillMaxWidth()
            .heightIn(max = 620.dp)
    } else if (isWide) {
        Modifier
            .padding(16.dp)
            .fillMaxWidth()
            .widthIn(max = 600.dp)
            .height(620.dp)
    } else {
        // A default dialog is at most 460dp wide, and its height grows with the content up to
        // 620dp.
        Modifier
            .padding(16.dp)
            .fillMaxWidth()
            .widthIn(max = 460.dp)
            .heightIn(max = 620.dp)
    }
    // The border is drawn before the clip and both use the same shape, so the outline follows the
    // rounded corners. Sheets get no border.
    val contentModifier = if (bottomSheet) {
        Modifier.clip(shape)
    } else {
        Modifier
            .border(4.dp, CrossColor.borderSubtle, shape)
            .clip(shape)
    }

    MaterialTheme {
        // The holder is built and invoked in the same composition, and its wideComplete
        // parameter receives the TransactionComplete flag.
        ConfirmModalHostSurface(
            bottomSheet = bottomSheet,
            modifier = modifier,
            shape = shape,
            contentModifier = contentModifier,
            request = request,
            wideApprove = wideApprove,
            onResult = onResult,
            wideComplete = wideComplete,
            containerColor = containerColor,
        ).invoke()
    }
}
