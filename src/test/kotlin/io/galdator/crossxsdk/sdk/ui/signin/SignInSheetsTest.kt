/*
 * Shows the sign-in sheets on a Robolectric activity through their public prompts and drives them
 * through the semantics tree of the sheet's ComposeView: taps on keys, buttons and rows.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import android.os.Looper
import androidx.activity.ComponentActivity
import io.galdator.crossxsdk.core.utils.PinValidationError
import io.galdator.crossxsdk.tap
import io.galdator.crossxsdk.texts
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class SignInSheetsTest {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    @Test
    fun providerSheetReportsTheTappedBrandAndClosedSheetGivesNull() {
        // Tapping the Google row is expected to resolve the provider sheet to SignInBrand.Google.
        val google = show { ComposeViewHelper.launchAndAwait(activity) }
        tap("Sign in with Google")
        assertEquals(SignInBrand.Google, google.getCompleted())

        val closed = show { ComposeViewHelper.launchAndAwait(activity) }
        // Close should give null and also dismiss the dialog, which isShowing checks.
        tap("Close")
        assertNull(closed.getCompleted())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun walletPinSheetRetriesAWrongPinAndReturnsTheVerifiedOne() {
        val checked = mutableListOf<String>()
        // The verifier records each PIN it is given and accepts only 135790.
        val pin = show { showExistingWalletPasswordDialog(activity) { checked += it; it == "135790" } }
        "111111".forEach { tap(it.toString()) }
        // A wrong PIN keeps the prompt open and shows "Incorrect PIN" instead of completing.
        assertTrue(pin.isActive)
        assertTrue(texts().contains("Incorrect PIN"))
        "135790".forEach { tap(it.toString()) }
        // Exactly two calls are expected, so the verifier runs once per full six-digit entry, not
        // once per key.
        assertEquals(listOf("111111", "135790"), checked)
        assertEquals("135790", pin.getCompleted())
    }

    @Test
    fun migrationChoiceThenFourDigitPin() {
        val choice = show { showMigrationChoiceDialog(activity) }
        // "Recover wallet" is expected to map to MigrationChoice.EnterPin.
        tap("Recover wallet")
        assertEquals(MigrationChoice.EnterPin, choice.getCompleted())

        // The migration PIN has four digits, and the prompt completes after the fourth tap once
        // the verifier accepts it.
        val pin = show { showMigrationPinDialog(activity) { it == "2468" } }
        "2468".forEach { tap(it.toString()) }
        assertEquals("2468", pin.getCompleted())
    }

    @Test
    fun newPasswordNeedsTheNoticeARulePassingPinAndTheSameConfirmation() {
        val password = show { showNewWalletPasswordDialog(activity) }
        // Both notice rows are tapped before Confirm; the test expects PIN entry to open only
        // after this.
        tap("Losing access to your email, device, or passkey may prevent recovery.")
        tap("Support cannot recover accounts without a password or passkey.")
        tap("Confirm")
        "123456".forEach { tap(it.toString()) }
        // 123456 breaks the sequential-digit rule, so its message is shown and no confirmation
        // step follows.
        assertTrue(activity.getString(PinValidationError.Sequential.messageRes) in texts())
        "135792".forEach { tap(it.toString()) }
        "135790".forEach { tap(it.toString()) }
        // 135792 passes the rules, but the confirmation 135790 differs from it, which gives the
        // Mismatch message.
        assertTrue(activity.getString(PinValidationError.Mismatch.messageRes) in texts())
        "135792".forEach { tap(it.toString()) }
        // One further entry of 135792 completes, so after a mismatch the sheet still holds the
        // first PIN and asks again for the confirmation.
        assertEquals("135792", password.getCompleted())
    }

    @Test
    fun walletPickerReturnsTheTappedWallet() {
        val wallets = listOf(ConnectedWalletOption("0x1111111111aaaa", 0), ConnectedWalletOption("0x2222222222bbbb", 1))
        val picked = show { SignInDialogCoordinator.showConnectedWalletSelection(activity, wallets) { it } }
        // The row labelled Account2 is expected to stand for the wallet with index 1.
        tap("Account2")
        assertEquals(ConnectedWalletSelectionResult.Select("0x2222222222bbbb", 1), picked.getCompleted())
    }

    /**
     * Unconfined starts the prompt on the test thread, and idle then lets the sheet appear.
     */
    private fun <T> show(prompt: suspend () -> T): Deferred<T> =
        CoroutineScope(Dispatchers.Unconfined).async { prompt() }.also { idle() }

    /**
     * Advances the main looper in three 100 ms steps, running whatever each step posts.
     */
    private fun idle() = repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
}
