/*
 * Stores a fixed label and draws it inside a RowScope through the invoke operator, in the primary
 * color, 18sp bold, so an instance can be passed where row content is expected.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor

internal class OutlinedButtonText(private val text: String) {
    @Composable operator fun RowScope.invoke() {
        Text(text, color = CrossColor.primary, fontSize = 18.sp, fontWeight = FontWeight.Bold, lineHeight = 23.4.sp)
    }
}
