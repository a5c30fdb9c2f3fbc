/*
 * Renders the body of the welcome sign-in sheet: two provider buttons, a divider, and a legal
 * notice whose link words open web pages when tapped. The sheet builds the annotated text and
 * passes it in with the click callbacks. renderContent must run inside a ColumnScope. A tap on the
 * text goes to the companion's handler, which turns the link tag into a URL and passes it to
 * openUrl.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor

internal class SignInWelcomeContent(
    private val darkTheme: Boolean,
    private val onAppleClick: () -> Unit,
    private val onGoogleClick: () -> Unit,
    private val annotatedText: AnnotatedString,
    private val context: Context
) {

    private companion object {
        /** Opens the URL that belongs to the link annotation at the tapped offset. */
        private fun handleLinkClick(
            annotatedText: AnnotatedString, context: Context, offset: Int
        ) {
            // Gets the annotations whose range covers the tapped offset. A tap outside both links
            // gives a null tag, so nothing opens.
            val tag = annotatedText.getStringAnnotations(offset, offset).firstOrNull()?.tag
            // The URL is read from the string resource for the tag, not from the annotation's own
            // value. The tags must match the ones pushed by SignInWelcomeSheet; any other tag
            // opens nothing.
            val url = when (tag) {
                SignInFlowLinks.TERMS_TAG -> context.getString(R.string.crossx_signin_terms_of_service_url)
                SignInFlowLinks.PRIVACY_TAG -> context.getString(R.string.crossx_signin_privacy_policy_url)
                else -> null
            }
            if (url != null) openUrl(context, url)
        }
    }

    @Composable
    fun ColumnScope.renderContent() {

        // Only the Apple icon switches to a dark variant; the Google icon is the same in both
        // themes.
        SignInProviderButton(
            text = stringResource(R.string.crossx_signin_provider_apple),
            iconRes = if (darkTheme) R.drawable.ic_apple_dark else R.drawable.ic_apple,
            onClick = onAppleClick
        )

        // ----- Google -----
        SignInProviderButton(
            text = stringResource(R.string.crossx_signin_provider_google),
            iconRes = R.drawable.ic_google,
            onClick = onGoogleClick
        )

        HorizontalDivider(color = CrossColor.borderDefault)

        val textTheme = TextStyle(
            color = CrossColor.textIconTertiary,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            lineHeight = 16.sp,
        )

        // Because of remember, the click lambda stays the same across recompositions until
        // annotatedText or context changes.
        ClickableText(
            modifier = Modifier.fillMaxWidth(),
            text = annotatedText,
            style = textTheme,
            onClick = remember(annotatedText, context) {
                { offset: Int -> handleLinkClick(annotatedText, context, offset) }
            }
        )
    }
}
