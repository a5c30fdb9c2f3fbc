/*
 * Holds the two shared composable lambdas for confirm-screen icons: the close icon of ModalHeader
 * and the copy icon of KeyValueRow.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor

/** Close icon, labelled with the localized close string and tinted with the primary text colour. */
internal val closeIconLambda: @Composable () -> Unit = {
    Icon(painter = painterResource(R.drawable.ic_close), contentDescription = stringResource(R.string.crossx_common_close), tint = CrossColor.textIconPrimary)
}

/** Copy icon (12 dp). */
internal val copyIconLambda: @Composable () -> Unit = {
    Icon(painter = painterResource(R.drawable.ic_copy), contentDescription = stringResource(R.string.crossx_confirm_copy), tint = CrossColor.textIconSecondary, modifier = Modifier.size(12.dp))
}
