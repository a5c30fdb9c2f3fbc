/*
 * Shows a signature-request confirmation modal in Jetpack Compose: a header, a styled line naming
 * the requesting dapp, the shortened account address, a warning, the raw message and
 * Cancel/Confirm buttons. SignatureRequestMessageModal builds the values both layouts share, then
 * draws the header and passes those values to either the landscape or the portrait content
 * composable. Every user choice leaves through the single onResult callback as ModalAction.Close,
 * Cancel or Confirm. The only state kept is the remembered request text and each layout's scroll
 * position.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import io.galdator.crossxsdk.sdk.ui.confirm.ConfirmUiRequest.*
import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor
import io.galdator.crossxsdk.sdk.ui.util.UiUtil

/**
 * Each tap calls onResult once: the header's close icon sends Close, and the buttons inside the
 * chosen content send Cancel or Confirm. The caller decides what each action does, such as
 * dismissing the modal.
 */
@Composable
fun SignatureRequestMessageModal(
    request: SignatureRequestMessage,
    onResult: (ModalAction) -> Unit,
) {
    // Shortened once here and passed down, so both layouts show the same address string.
    val abbreviatedAddress = AddressAbbreviator.abbreviateAddress(request.accountAddress)
    // LocalConfiguration changes on rotation, so this composable recomposes and may switch
    // layouts. For example, a 600dp-wide landscape screen still gets the portrait layout, 640dp or
    // more in landscape gets the side-by-side one, and any portrait screen gets the portrait
    // layout whatever its width.
    val configuration = LocalConfiguration.current
    // Landscape layout only when the screen is also wide enough
    val isWideScreen = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
        configuration.screenWidthDp >= UiUtil.LANDSCAPE_MIN_WIDTH_DP

    val primaryColor = CrossColor.primary
    // stringResource is composable and cannot be called inside remember's block, so it is resolved
    // here and then used as a remember key.
    val requestSuffix = stringResource(R.string.crossx_confirm_signature_request_suffix)

    // Rebuilt only when the dapp name, the suffix text or the primary color changes; other
    // recompositions reuse the same AnnotatedString.
    val requestText = remember(request.dappName, requestSuffix, primaryColor) {
        buildAnnotatedString {
            withStyle(
                SpanStyle(
                    color = primaryColor,
                    fontWeight = FontWeight.SemiBold,
                ),
            ) {
                // The space after the name sits inside the styled span. For a dapp named
                // "Example", "Example " is drawn SemiBold in the primary color, and the suffix
                // that follows keeps the Text's own color.
                append(request.dappName)
                append(" ")
            }
            append(requestSuffix)
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // No subtitle is shown. Closing the header is reported as Close, kept apart from the
        // Cancel button's action.
        ModalHeader(
            title = request.title,
            subtitle = null,
            onClose = { onResult(ModalAction.Close) },
        )

        // The two branches call different composables, so switching between them drops the old
        // branch's remembered scroll state and the message starts again at the top.
        if (isWideScreen) {
            SignatureRequestMessageLandscapeContent(
                request = request,
                requestText = requestText,
                abbreviatedAddress = abbreviatedAddress,
                onResult = onResult,
            )
        } else {
            SignatureRequestMessagePortraitContent(
                request = request,
                requestText = requestText,
                abbreviatedAddress = abbreviatedAddress,
                onResult = onResult,
            )
        }
    }
}

/**
 * Side-by-side layout: the left half stacks the request line, address pill and warning, the right
 * half shows the scrollable message, and a full-width button row sits under both.
 */
@Composable
fun SignatureRequestMessageLandscapeContent(
    request: SignatureRequestMessage,
    requestText: AnnotatedString,
    abbreviatedAddress: String,
    onResult: (ModalAction) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // A fixed 130dp height keeps both halves equally tall whatever the message length. The
        // message box scrolls inside that height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(130.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Both halves use weight 1f, so they split the row's width equally after the 16dp gap.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = requestText,
                    modifier = Modifier.fillMaxWidth(),
                    color = CrossColor.textIconPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    lineHeight = 20.8.sp,
                )

                // The clip comes before background, so the surface color is drawn with rounded
                // 12dp corners. The padding after it insets the icon and address inside that pill.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(CrossColor.surfaceDefault)
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_wallet),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = CrossColor.textIconSecondary,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = abbreviatedAddress,
                        color = CrossColor.textIconPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 19.5.sp,
                    )
                }

                Text(
                    text = request.warningText,
                    modifier = Modifier.fillMaxWidth(),
                    color = CrossColor.textIconSecondary,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 15.6.sp,
                )
            }

            // weight(1f) sets this box's width, and the 130dp height matches the row.
            // verticalScroll lets a message taller than 130dp scroll inside the box instead of
            // stretching the row.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .height(130.dp)
                    .verticalScroll(rememberScrollState()),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    text = request.message,
                    modifier = Modifier.fillMaxWidth(),
                    color = CrossColor.textIconTertiary,
                    fontSize = 12.sp,
                    lineHeight = 15.6.sp,
                )
            }
        }

        // Both buttons take equal weight, Cancel on the left and Confirm on the right. Each
        // reports its action through the same onResult the header uses.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            OutlinedPrimaryButton(
                text = request.cancelButtonText,
                onClick = { onResult(ModalAction.Cancel) },
                modifier = Modifier.weight(1f),
            )
            FilledPrimaryButton(
                text = request.confirmButtonText,
                onClick = { onResult(ModalAction.Confirm) },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * Single-column layout used when the screen is not both landscape and at least 640dp wide. It
 * shows the same elements as the landscape layout with larger text, plus a divider above the
 * message.
 */
@Composable
fun SignatureRequestMessagePortraitContent(
    request: SignatureRequestMessage,
    requestText: AnnotatedString,
    abbreviatedAddress: String,
    onResult: (ModalAction) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = requestText,
            modifier = Modifier.fillMaxWidth(),
            color = CrossColor.textIconPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            lineHeight = 23.4.sp,
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(CrossColor.surfaceDefault)
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_wallet),
                contentDescription = null,
                modifier = Modifier.size(width = 19.dp, height = 17.dp),
                tint = CrossColor.textIconSecondary,
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = abbreviatedAddress,
                color = CrossColor.textIconPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 16.9.sp,
            )
        }

        Text(
            text = request.warningText,
            modifier = Modifier.fillMaxWidth(),
            color = CrossColor.textIconSecondary,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            lineHeight = 18.2.sp,
        )

        // Separates the request summary above from the raw message text below.
        HorizontalDivider(color = CrossColor.borderSubtle)

        // Kept in a local value so the remembered scroll position stays with this Text across
        // recompositions.
        val scrollState = rememberScrollState()
        // heightIn comes before verticalScroll, so the 180dp cap limits the visible area, not the
        // content. A short message takes only its own height, while a longer one stops at 180dp
        // and scrolls.
        Text(
            text = request.message,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 180.dp)
                .verticalScroll(scrollState),
            color = CrossColor.textIconSecondary,
            fontSize = 14.sp,
            lineHeight = 18.2.sp,
        )

        // Same equal-width Cancel/Confirm pair as in landscape, so both layouts send the same
        // actions to the caller.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            OutlinedPrimaryButton(
                text = request.cancelButtonText,
                onClick = { onResult(ModalAction.Cancel) },
                modifier = Modifier.weight(1f),
            )
            FilledPrimaryButton(
                text = request.confirmButtonText,
                onClick = { onResult(ModalAction.Confirm) },
                modifier = Modifier.weight(1f),
            )
        }
    }
}
