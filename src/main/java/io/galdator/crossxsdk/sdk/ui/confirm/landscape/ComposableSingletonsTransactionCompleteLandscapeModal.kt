package io.galdator.crossxsdk.sdk.ui.confirm.landscape

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor

/** Warning icon (24 dp). */
internal val transactionCompleteWarningIcon: @Composable () -> Unit = {
    Icon(painter = painterResource(R.drawable.ic_warning), contentDescription = null, tint = CrossColor.secondary, modifier = Modifier.size(24.dp))
}

/** Copy icon (12 dp). */
internal val transactionCompleteCopyIcon: @Composable () -> Unit = {
    Icon(painter = painterResource(R.drawable.ic_copy), contentDescription = stringResource(R.string.crossx_confirm_copy), tint = CrossColor.textSecondary, modifier = Modifier.size(12.dp))
}
