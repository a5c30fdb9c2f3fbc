/*
 * Renders WalletFoundSheet and reports the choice through one callback: recover and skip map to
 * their RecoveryOption values and a dismiss maps to null, so a skip and a cancel reach the caller
 * as different values.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Sheet offering to recover an existing wallet or to skip recovery.
 */
internal object RecoveryOptionsLambda {

    fun invokeRecover(complete: (RecoveryOption?) -> Unit) {
        complete(RecoveryOption.Recover)
    }

    fun invokeSkip(complete: (RecoveryOption?) -> Unit) {
        complete(RecoveryOption.Skip)
    }

    fun invokeDismiss(complete: (RecoveryOption?) -> Unit) {
        complete(null)
    }

    /**
     * Renders the recovery sheet. [complete] receives the picked
     * [RecoveryOption] on tap and `null` when the user cancels.
     */
    @Composable
    fun showRecoveryOptions(complete: (RecoveryOption?) -> Unit) {
        // Handlers are rebuilt only when complete changes, which gives the sheet stable lambdas
        // across recompositions.
        val handleRecover = remember(complete) { { invokeRecover(complete) } }
        val handleSkip    = remember(complete) { { invokeSkip(complete) } }
        val handleDismiss = remember(complete) { { invokeDismiss(complete) } }

        WalletFoundSheet(
            onRecoverClick = handleRecover,
            onSkipClick    = handleSkip,
            onCloseClick   = handleDismiss,
        )
    }
}
