package io.galdator.crossxsdk.sdk.ui.confirm

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Button content of FilledPrimaryButton: the bold label text. */
internal fun filledPrimaryButtonLabel(label: String): @Composable RowScope.() -> Unit = {
    Text(
        text = label,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 23.4.sp,
    )
}
