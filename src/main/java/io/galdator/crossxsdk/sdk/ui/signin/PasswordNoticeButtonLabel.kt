/*
 * Provides the label content for a button's row slot as a reusable function object. The confirm or
 * next text is chosen from one flag that is fixed at construction.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import io.galdator.crossxsdk.R

class PasswordNoticeButtonLabel(
    private val isConfirmButton: Boolean,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        with(rowScope) {
            // Confirm text marks the final action and the next text covers every other state.
            // stringResource resolves the label during composition, so it follows the current
            // configuration.
            val label =
                if (isConfirmButton) {
                    R.string.crossx_signin_password_notice_confirm
                } else {
                    R.string.crossx_signin_next
                }

            Text(
                text = stringResource(label),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 23.sp,
            )
        }
    }
}
