/*
 * Renders a confirmation modal that asks the user to approve signing typed data for a dapp. The
 * entry composable builds the shared pieces once: the clipboard manager, the abbreviated account
 * address and a styled title. It then passes them to either a landscape or a portrait body,
 * depending on screen orientation and width. Both bodies show the same information (title, address
 * chip, warning text, a scrollable list of labelled values and two buttons), laid out differently.
 * Every user choice is reported only through the single onResult callback, as Close, Cancel or
 * Confirm.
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
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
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
 * Signature request modal for typed data
 */
@Composable
fun SignatureRequestTypedDataModal(
    request: SignatureRequestTypedData,
    onResult: (ModalAction) -> Unit
) {
    // Read once here and passed down, so both layouts copy through the same manager.
    val manager = LocalClipboardManager.current
    // The abbreviated form is only displayed; copy actions on list items use the full item values
    // instead.
    val abbreviatedAddress = AddressAbbreviator.abbreviateAddress(request.accountAddress)

    // Reading LocalConfiguration makes this composable recompose when the device rotates, so the
    // layout choice follows the current orientation.
    val config = LocalConfiguration.current
    // Both conditions are required. A landscape screen only 600dp wide still gets the portrait
    // layout, while one at 640dp or wider gets the two-column layout.
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
            && config.screenWidthDp >= UiUtil.LANDSCAPE_MIN_WIDTH_DP

    Column(modifier = Modifier.fillMaxWidth()) {
        // The header's close control reports Close, which is separate from the Cancel sent by the
        // cancel button, so callers can tell the two apart.
        ModalHeader(
            title = request.title,
            onClose = { onResult(ModalAction.Close) }
        )

        // stringResource is composable and cannot be called inside remember, so it is resolved
        // first and then used as a remember key.
        val signatureRequestHighlighted = stringResource(R.string.crossx_confirm_signature_request_suffix)
        val primaryColor = CrossColor.primary
        // The annotated title is rebuilt only when the dapp name, the localized suffix or the
        // theme colour changes. For a dapp named "Foo", the text becomes "Foo " in the primary
        // colour and semibold, followed by the unstyled suffix.
        val titlePrefix = remember(request.dappName, signatureRequestHighlighted, primaryColor) {
            buildAnnotatedString {
                withStyle(SpanStyle(color = primaryColor, fontWeight = FontWeight.SemiBold)) {
                    append(request.dappName)
                    // The separating space sits inside the styled span, so the suffix needs no
                    // leading space of its own.
                    append(" ")
                }
                append(signatureRequestHighlighted)
            }
        }

        // Both branches take identical arguments, so any new shared value must be added to both
        // content composables.
        if (isLandscape) {
            SignatureRequestTypedDataLandscapeContent(
                request = request,
                titlePrefix = titlePrefix,
                abbreviatedAddress = abbreviatedAddress,
                manager = manager,
                onResult = onResult
            )
        } else {
            SignatureRequestTypedDataPortraitContent(
                request = request,
                titlePrefix = titlePrefix,
                abbreviatedAddress = abbreviatedAddress,
                manager = manager,
                onResult = onResult
            )
        }
    }
}

/**
 * Lays out a two-column body in which each column takes half the width. The left column holds the
 * title, address chip and warning, and the right column holds the scrollable item list. The action
 * buttons sit in a row below both columns.
 */
@Composable
fun SignatureRequestTypedDataLandscapeContent(
    request: SignatureRequestTypedData,
    titlePrefix: AnnotatedString,
    abbreviatedAddress: String,
    manager: ClipboardManager,
    onResult: (ModalAction) -> Unit
) {
    // Children are spaced 16dp apart: the fixed-height column row, then the button row.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Equal width columns for alignment
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(130.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Left column - Prefix and wallet address
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The Text colour applies only to the unstyled suffix; the dapp-name span keeps
                // its own primary colour.
                Text(
                    text = titlePrefix,
                    modifier = Modifier.fillMaxWidth(),
                    color = CrossColor.textIconPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    lineHeight = 20.8.sp
                )

                // Clipping before background and padding rounds the background's corners, and the
                // padding then keeps the icon and address inside the rounded area.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(CrossColor.surfaceDefault)
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_wallet),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = CrossColor.textIconSecondary
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = abbreviatedAddress,
                        color = CrossColor.textIconPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 19.5.sp
                    )
                }

                // The left column shares the 130dp row height, so a long warning can be cut off at
                // the bottom rather than scrolled.
                Text(
                    text = request.warningText,
                    modifier = Modifier.fillMaxWidth(),
                    color = CrossColor.textIconSecondary,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 15.6.sp
                )
            }

            // Right column - Scrollable key-value list
            val scrollState = rememberScrollState()
            // The fixed 130dp height matches the enclosing row. Together with verticalScroll, this
            // keeps long item lists scrolling inside the box instead of pushing the buttons down.
            // With no items, the box still reserves its full height.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .height(130.dp)
                    .verticalScroll(scrollState),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // A single copyable flag controls both the long-text presentation and the copy
                    // action. Copying writes the item's full value. Non-copyable rows pass a null
                    // onCopy, so no copy action is wired for them.
                    request.items.forEach { kv ->
                        KeyValueRow(
                            label = kv.label,
                            value = kv.value,
                            longText = kv.copyable,
                            onCopy = if (kv.copyable) {
                                { manager.setText(AnnotatedString(kv.value)) }
                            } else null
                        )
                    }
                }
            }
        }

        // Buttons
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Equal weights split the row evenly between the two buttons, with 8dp between them.
            OutlinedPrimaryButton(
                text = request.cancelButtonText,
                modifier = Modifier.weight(1f),
                onClick = { onResult(ModalAction.Cancel) }
            )

            // Confirm is the only action that approves the request; the modal does nothing else
            // with the choice.
            FilledPrimaryButton(
                text = request.confirmButtonText,
                modifier = Modifier.weight(1f),
                onClick = { onResult(ModalAction.Confirm) }
            )
        }
    }
}

/**
 * Stacks everything in one column: the title, address chip, warning, a divider, a height-capped
 * scrollable item list, and then the buttons. It uses larger type than the landscape body.
 */
@Composable
fun SignatureRequestTypedDataPortraitContent(
    request: SignatureRequestTypedData,
    titlePrefix: AnnotatedString,
    abbreviatedAddress: String,
    manager: ClipboardManager,
    onResult: (ModalAction) -> Unit
) {
    // The 16dp spacing applies between every stacked section, including around the divider.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Title header
        Text(
            text = titlePrefix,
            modifier = Modifier.fillMaxWidth(),
            color = CrossColor.textIconPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            lineHeight = 23.4.sp
        )

        // Wallet address
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(CrossColor.surfaceDefault)
                .padding(16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This icon is sized 19 by 17dp, unlike the 20dp square icon used in the landscape
            // chip.
            Icon(
                painter = painterResource(R.drawable.ic_wallet),
                contentDescription = null,
                modifier = Modifier.size(width = 19.dp, height = 17.dp),
                tint = CrossColor.textIconSecondary
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = abbreviatedAddress,
                color = CrossColor.textIconPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 16.9.sp
            )
        }

        // Warning text comes straight from the request, with no formatting applied here.
        Text(
            text = request.warningText,
            modifier = Modifier.fillMaxWidth(),
            color = CrossColor.textIconSecondary,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            lineHeight = 18.2.sp
        )

        // The divider separates the request summary above from the scrollable item details below.
        HorizontalDivider(color = CrossColor.borderSubtle)

        // Scrollable key-value list
        val scrollState = rememberScrollState()
        // The list grows with its content up to 200dp and only scrolls beyond that. With no items
        // it collapses to zero height, though the surrounding spacing remains.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 200.dp)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Copy behaves the same as in landscape: only copyable items get a copy action, and it
            // writes the unabbreviated value.
            request.items.forEach { kv ->
                KeyValueRow(
                    label = kv.label,
                    value = kv.value,
                    longText = kv.copyable,
                    onCopy = if (kv.copyable) {
                        { manager.setText(AnnotatedString(kv.value)) }
                    } else null
                )
            }
        }

        // Buttons
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Cancel and Confirm map directly to their ModalAction values; the modal keeps no
            // state of its own.
            OutlinedPrimaryButton(
                text = request.cancelButtonText,
                modifier = Modifier.weight(1f),
                onClick = { onResult(ModalAction.Cancel) }
            )

            FilledPrimaryButton(
                text = request.confirmButtonText,
                modifier = Modifier.weight(1f),
                onClick = { onResult(ModalAction.Confirm) }
            )
        }
    }
}
