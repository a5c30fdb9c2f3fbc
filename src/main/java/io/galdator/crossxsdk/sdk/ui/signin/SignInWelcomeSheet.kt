/*
 * Builds the welcome sign-in bottom sheet. It works out dark mode from the SDK theme setting and
 * builds the legal notice with tagged link spans. It then hands both, with the callbacks, to
 * SignInWelcomeContent inside SignInBottomSheet. The file also holds the outlined full-width
 * provider button and openUrl, which the content's link handler calls to launch a view intent.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.core.types.SDKThemeMode
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor
import io.galdator.crossxsdk.sdk.ui.theme.ThemeState

@Composable
internal fun SignInWelcomeSheet(
    onAppleClick: () -> Unit,
    onGoogleClick: () -> Unit,
    onCloseClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val systemDarkTheme = isSystemInDarkTheme()
    // LIGHT and DARK force the mode, whatever the device setting is; SYSTEM uses the device value
    // read just above.
    val darkTheme = when (ThemeState.themeMode) {
        SDKThemeMode.Light -> false
        SDKThemeMode.Dark -> true
        SDKThemeMode.System -> systemDarkTheme
    }

    // The text reads: prefix, space, terms link, space, middle words, space, privacy link. Each
    // link is wrapped between pushStringAnnotation and pop, so its tag covers exactly the link
    // words. The tap handler looks up those words by offset.
    val annotatedText = buildAnnotatedString {
        // ----- Intro -----
        append(stringResource(R.string.crossx_signin_terms_prefix))
        append(" ")

        // ----- TOS -----
        pushStringAnnotation(
            tag = SignInFlowLinks.TERMS_TAG,
            annotation = stringResource(R.string.crossx_signin_terms_of_service_url)
        )
        withStyle(SpanStyle(color = CrossColor.primary)) {
            append(stringResource(R.string.crossx_signin_terms_of_service))
        }
        // This pop closes the "tos" annotation. Without it, the words that follow would also carry
        // that tag, and tapping them would open the terms URL.
        pop()

        append(" ")

        // ----- Middle words between ToS and Privacy -----
        append(stringResource(R.string.crossx_signin_terms_middle))

        append(" ")

        // ----- Privacy Policy link -----
        pushStringAnnotation(
            tag = SignInFlowLinks.PRIVACY_TAG,
            annotation = stringResource(R.string.crossx_signin_privacy_policy_url)
        )

        withStyle(SpanStyle(color = CrossColor.primary)) {
            append(stringResource(R.string.crossx_signin_privacy_policy))
        }

        // Closes the "privacy" annotation at the end of the text, so every push has a matching
        // pop.
        pop()
    }

    SignInBottomSheet(
        title = stringResource(R.string.crossx_signin_title_welcome_onboard),
        onCloseClick = onCloseClick,
        modifier = modifier,
        content = {
            SignInWelcomeContent(
                darkTheme = darkTheme,
                onAppleClick = onAppleClick,
                onGoogleClick = onGoogleClick,
                annotatedText = annotatedText,
                context = context
            ).run { renderContent() }
        }
    )
}

@Composable
internal fun SignInProviderButton(
    text: String,
    iconRes: Int,
    onClick: () -> Unit
) {
    Button(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick,
        shape = RoundedCornerShape(20.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = CrossColor.surfaceDefault,
            contentColor = CrossColor.textIconPrimary
        ),
        border = BorderStroke(1.dp, CrossColor.borderDefault),
    ) {
        with(SignInProviderButtonContent(iconRes = iconRes, providerName = text)) { Content() }
    }
}

internal fun openUrl(context: Context, url: String) {
    // runCatching swallows any exception from startActivity, such as no app being able to handle
    // the URL, so the tap then does nothing.
    runCatching {

        context.startActivity(
            Intent(
                Intent.ACTION_VIEW, Uri.parse(url)
            ).apply {
                // NEW_TASK is needed for startActivity to succeed when the context is not an
                // Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        )
    }
}
