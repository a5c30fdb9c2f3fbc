/*
 * Shows the welcome sheet and maps its three callbacks onto one result: Apple or Google become the
 * matching SignInBrand and a dismiss becomes null, each passed to complete.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Sign-in provider chooser. Only reports the picked [SignInBrand];
 * starting the actual sign-in is left to the caller.
 */
internal object ProviderButtonsLambda {

    private fun invokeAppleSignIn(complete: (SignInBrand?) -> Unit) {
        complete(SignInBrand.Apple)
    }

    private fun invokeGoogleSignIn(complete: (SignInBrand?) -> Unit) {
        complete(SignInBrand.Google)
    }

    private fun invokeDismiss(complete: (SignInBrand?) -> Unit) {
        complete(null)
    }

    /**
     * Renders the provider chooser. [complete] receives the picked
     * [SignInBrand] on tap and `null` when the user backs out.
     */
    @Composable
    fun showProviderButtons(complete: (SignInBrand?) -> Unit) {
        // Each handler is remembered against complete, so the sheet keeps the same lambdas across
        // recompositions until the caller passes a different callback.
        val handleAppleSignIn   = remember(complete) { { invokeAppleSignIn(complete) } }
        val handleGoogleSignIn  = remember(complete) { { invokeGoogleSignIn(complete) } }
        val handleDismiss       = remember(complete) { { invokeDismiss(complete) } }

        SignInWelcomeSheet(
            onAppleClick  = handleAppleSignIn,
            onGoogleClick = handleGoogleSignIn,
            onCloseClick  = handleDismiss,
        )
    }
}
