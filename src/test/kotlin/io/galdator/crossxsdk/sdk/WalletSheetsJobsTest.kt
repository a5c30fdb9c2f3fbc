/*
 * Runs the wallet jobs that show sheets (creation, migration, sign-in with creation, the wallet
 * picker, withdrawal and the PIN fallback of getMnemonic) from their public calls against the
 * stand-ins of stubs/, with a Robolectric activity as the SDK's current activity; the sheets are
 * driven through their semantics tree.
 */
package io.galdator.crossxsdk.sdk

import android.app.Application
import androidx.activity.ComponentActivity
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.SDKConfig
import io.galdator.crossxsdk.core.types.SDKSignInProvider
import io.galdator.crossxsdk.sdk.internal.RequireNonBlankString
import io.galdator.crossxsdk.sdk.internalapi.CrossxSdkContext
import io.galdator.crossxsdk.sdk.types.SelectedWallet
import io.galdator.crossxsdk.signIn
import io.galdator.crossxsdk.stubs.Backup
import io.galdator.crossxsdk.stubs.Gateway
import io.galdator.crossxsdk.stubs.Stubs
import io.galdator.crossxsdk.tap
import io.galdator.crossxsdk.texts
import io.galdator.crossxsdk.until
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.web3j.crypto.MnemonicUtils

@RunWith(RobolectricTestRunner::class)
class WalletSheetsJobsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val config = SDKConfig(projectId = "test-project", appId = "io.galdator.test", appName = "Test")
    /**
     * The entropy is bytes 0 to 15, so the backup phrase is the same 12 words on every run.
     */
    private val backupMnemonic = MnemonicUtils.generateMnemonic(ByteArray(16) { it.toByte() })
    /**
     * The activity is built here but set up only in signedIn, so it becomes the current activity
     * once a test signs in.
     */
    private val screen = Robolectric.buildActivity(ComponentActivity::class.java)
    private val activity: ComponentActivity get() = screen.get()

    // The SDK keeps its current activity across instances: a destroyed one is dropped.
    @After
    fun closeActivity() {
        // Pause and stop run before destroy, so the activity leaves through its normal lifecycle.
        screen.pause().stop().destroy()
    }

    @Test
    fun createWalletSetsANewPasswordThenMigratesABackupAfterAWrongPin() {
        val context = signedIn("creator")
        val sdk = CROSSxSDK.fromContext(context)
        // No password is kept yet, so createWallet asks for a new one on the sheet.
        val created = job { sdk.createWallet() }
        newPassword("135792")
        assertEquals(await(created).address, address(context))

        // The password kept on the device serves the migrated wallet.
        Gateway.backups["migrant"] = Backup(backupMnemonic, "1234")
        // The same context now signs in as migrant, whose backup is registered with PIN 1234.
        blocking { signIn(context, "migrant") }
        val migrated = job { sdk.createWallet() }
        tap("Recover wallet")
        type("1111")
        // A wrong PIN keeps the sheet open and counts the attempt. The right PIN is typed only
        // once the counter shows.
        until { "Attempt 1 of 5".takeIf { it in texts() } }
        type("1234")
        assertEquals(await(migrated).address, address(context))
        // The migrated wallet holds the backup's phrase.
        assertEquals(backupMnemonic, blocking { context.getMnemonic().mnemonic })
    }

    @Test
    fun signInWithCreateAsksAReturningUserForTheWalletPassword() {
        val context = signedIn("returning")
        // The wallet is created before sign-out, so the later sign-in is a returning user.
        blocking { context.walletModules.sdk.createWallet.execute(RequireNonBlankString { "246810" }) }
        val address = address(context)
        val sdk = CROSSxSDK.fromContext(context)
        blocking { sdk.signOut() }

        val auth = job { sdk.signInWithCreate(SDKSignInProvider.Google) }
        // The browser intent may be recorded on the activity or on the application. until keeps
        // retrying while both are null.
        val browser = until { shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity }
        // Appending &uid=returning makes the page sign in the same user as before.
        val page = URL("${browser.data}&uid=returning").openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        assertTrue(sdk.handleUrl(page.getHeaderField("Location")))
        // Signed out, no password is kept: creation asks a new one, then -10004 asks the wallet's.
        newPassword("135792")
        type("246810")
        assertEquals(address, await(auth).walletAddress)
    }

    @Test
    fun selectWalletReturnsThePickedAddress() {
        val context = withWallet("picker")
        val first = blocking { context.walletFacade.getWalletAddress(0).address!! }
        val second = blocking { context.walletFacade.getWalletAddress(1).address!! }
        val picked = job { CROSSxSDK.fromContext(context).selectWallet(activity, first) }
        // The account at index 1 is labelled Account2.
        tap("Account2")
        assertEquals(SelectedWallet(address = second, index = 1), await(picked))
    }

    @Test
    fun contextMigratesWithTheRecoveryPinAndWithdrawsAfterThePin() {
        Gateway.backups["mover"] = Backup(backupMnemonic, "4321")
        val context = signedIn("mover")
        // migrate takes the backup's PIN 4321 and then asks for a new device password.
        val migrated = job { context.migrate("4321") }
        newPassword("135792")
        assertEquals(await(migrated).address, address(context))

        val withdrawn = job { context.withdrawWallet() }
        // Withdrawal asks for the password just set. Afterwards no access token is left.
        type("135792")
        assertEquals(true, await(withdrawn).success)
        assertEquals(null, context.getAccessToken())
    }

    @Test
    fun getMnemonicFallsBackToThePinSheetAndAClosedSheetIsRejected() {
        val context = withWallet("forgetful")
        // With the kept password removed, getMnemonic has to ask for it on the PIN sheet.
        context.storage.removeValue("crossx_wallet_password")
        val mnemonic = job { context.getMnemonic() }
        type("246810")
        // A 16-byte-entropy phrase has 12 words, so this also checks the whole phrase came back.
        assertEquals(12, await(mnemonic).mnemonic!!.split(' ').size)

        val closed = job { context.getMnemonic() }
        // Waits until a keypad digit is on screen, so the sheet is up before it is cancelled.
        until { texts().takeIf { "0" in it } }
        ShadowDialog.getLatestDialog().cancel()
        assertTrue(runCatching { await(closed) }.exceptionOrNull() is CROSSxError.UserRejected)
        // The sheet is closed once the job has been rejected.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    // A signed-in context with hmacKey, and the activity the SDK then finds as its current one.
    private fun signedIn(uid: String): CrossxSdkContext {
        val context = CrossxSdkContext.create(app, config, hmacKey = Stubs.hmacKey)
        // setup runs before sign-in, so the activity already exists when a job later shows a
        // sheet.
        screen.setup()
        blocking { signIn(context, uid) }
        return context
    }

    // The wallet is created with the password 246810, kept on the device.
    private fun withWallet(uid: String): CrossxSdkContext = signedIn(uid).also {
        blocking { it.walletModules.sdk.createWallet.execute(RequireNonBlankString { "246810" }) }
    }

    // The notice is acknowledged, then the PIN is typed twice.
    private fun newPassword(pin: String) {
        tap("Losing access to your email, device, or passkey may prevent recovery.")
        tap("Support cannot recover accounts without a password or passkey.")
        tap("Confirm")
        type(pin)
        type(pin)
    }

    private fun address(context: CrossxSdkContext): String? = blocking { context.walletFacade.getWalletAddress(0).address }

    private fun <T> blocking(block: suspend () -> T): T = runBlocking { block() }

    private fun <T> job(block: suspend () -> T): Deferred<T> = CoroutineScope(Dispatchers.IO).async { block() }

    private fun <T> await(deferred: Deferred<T>): T {
        // takeIf turns false into null, which is what until's block returns while the job still
        // runs. await then returns the value or rethrows the job's exception.
        until { deferred.isCompleted.takeIf { it } }
        return runBlocking { deferred.await() }
    }

    /**
     * Each digit is tapped through its own key label.
     */
    private fun type(digits: String) = digits.forEach { tap(it.toString()) }
}
