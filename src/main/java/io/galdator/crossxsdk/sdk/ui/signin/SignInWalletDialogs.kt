/*
 * The wallet prompts that wallet creation and sign-in-with-create show on the current Activity:
 * the migration choice (the wallet-found sheet), the four-digit migration PIN (the recover-wallet
 * sheet) and the existing wallet password (the verify sheet); showNewWalletPasswordDialog sits
 * beside CreatePasswordDialog. Each shows its sheet through ComposeViewHelper.awaitBottomSheet and
 * suspends until the sheet completes; a closed sheet gives null.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import android.app.Activity
import io.galdator.crossxsdk.core.types.CROSSxError

/** What the user chose when an existing wallet needs migrating. */
enum class MigrationChoice {
    EnterPin,
    Skip
}

/** Recover maps to EnterPin and Skip to Skip; null when the sheet is closed. */
internal suspend fun showMigrationChoiceDialog(activity: Activity): MigrationChoice? =
    when (
        ComposeViewHelper.awaitBottomSheet<RecoveryOption>(activity, false) { complete ->
            RecoveryOptionsLambda.showRecoveryOptions(complete)
        }
    ) {
        RecoveryOption.Recover -> MigrationChoice.EnterPin
        RecoveryOption.Skip -> MigrationChoice.Skip
        null -> null
    }

/** Returns the four-digit PIN once [verify] accepts it; null when the sheet is closed. */
internal suspend fun showMigrationPinDialog(activity: Activity, verify: suspend (String) -> Boolean): String? =
    ComposeViewHelper.awaitBottomSheet(activity, false) { complete: (String?) -> Unit ->
        RecoverPinDialogContent { pin -> checkPin(verify, pin) }.showRecoverPin(complete)
    }

/** Returns the existing wallet password once [verify] accepts it; null when the sheet is closed. */
internal suspend fun showExistingWalletPasswordDialog(activity: Activity, verify: suspend (String) -> Boolean): String? =
    ComposeViewHelper.awaitBottomSheet(activity, false) { complete: (String?) -> Unit ->
        VerifyPasswordDialogContent { pin -> checkPin(verify, pin) }.showVerifyPassword(complete)
    }

/**
 * Null when [verify] accepts the PIN; a rejected PIN gives the default result, and a PIN failure
 * carrying attempt or lock info gives a result the sheet shows with that info.
 */
private suspend fun checkPin(verify: suspend (String) -> Boolean, pin: String): RecoverPinValidationResult? =
    try {
        if (verify(pin)) null else RecoverPinValidationResult()
    } catch (error: CROSSxError.MigrationPinFailed) {
        RecoverPinValidationResult(error.message, error.info.isLocked, error.info)
    } catch (error: CROSSxError.WalletPinFailed) {
        RecoverPinValidationResult(error.message, error.info.isLocked, error.info)
    }
