/*
 * Renders a waiting state for a transaction: a title, a divider, a centered spinner and a centered
 * description, stacked top to bottom in a full-width column. It reads only the title and
 * description from the request and offers no buttons or callbacks, so the modal leaves this state
 * only when something else replaces what is shown.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor

@Composable
fun TransactionWaitingModal(request: ConfirmUiRequest.TransactionWaiting) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 24.dp, top = 24.dp, end = 24.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The title takes the request text as given, with a fixed size and weight and no line
        // limit, so a long title wraps onto more lines.
        Text(
            text = request.title,
            fontSize = 22.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 28.6.sp,
            color = CrossColor.textIconPrimary
        )
        HorizontalDivider(
            modifier = Modifier.padding(top = 20.dp),
            color = CrossColor.borderSubtle
        )
        // The equal 50 dp spacers above the spinner and below the description keep the progress
        // block balanced inside the modal.
        Spacer(modifier = Modifier.height(50.dp))
        // The column aligns its children to the start, so the spinner and the description each
        // override that to sit centered.
        CircularProgressIndicator(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = CrossColor.primary
        )
        Spacer(modifier = Modifier.height(16.dp))
        // A 31.2 sp line height on 12 sp text gives the description a tall line box, which adds
        // space around it.
        Text(
            text = request.description,
            modifier = Modifier.align(Alignment.CenterHorizontally),
            fontSize = 12.sp,
            lineHeight = 31.2.sp,
            color = CrossColor.textIconSecondary
        )
        Spacer(modifier = Modifier.height(50.dp))
    }
}
