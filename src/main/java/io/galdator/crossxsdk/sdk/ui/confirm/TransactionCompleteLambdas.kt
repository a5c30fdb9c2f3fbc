/*
 * Holds the warning and copy icon lambdas used by the transaction-complete modal.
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

/** Warning icon (24 dp) in the error colour, shown before the title of a failed transaction. */
internal val transactionWarningLambda: @Composable () -> Unit = {
    Icon(painter = painterResource(R.drawable.ic_warning), contentDescription = null, tint = CrossColor.error, modifier = Modifier.size(24.dp))
}

/** Copy icon (12 dp). */
internal val transactionCopyLambda: @Composable () -> Unit = {
    Icon(painter = painterResource(R.drawable.ic_copy), contentDescription = stringResource(R.string.crossx_confirm_copy), tint = CrossColor.textIconSecondary, modifier = Modifier.size(12.dp))
}
