/*
 * Runs the biometric jobs of CROSSxSDK against the stand-ins of stubs/: the wallet password asked
 * in its sheet and checked by the wallet gateway stand-in, kept under the Keystore stand-in's
 * biometric key and read back through the prompt on the next wallet call, across a password change
 * and turning it off and on; an enrollment change; no strong biometric, also when a migration
 * saves its password. The prompt is answered as the system does (Robolectric's BiometricPrompt on
 * the host activity the SDK starts).
 */
package io.galdator.crossxsdk.sdk

import android.app.Application
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity
import io.galdator.crossxsdk.adapters.security.BiometricPromptHostActivity
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.SDKConfig
import io.galdator.crossxsdk.sdk.internal.RequireNonBlankString
import io.galdator.crossxsdk.sdk.internalapi.CrossxSdkContext
import io.galdator.crossxsdk.signIn
import io.galdator.crossxsdk.stubs.AndroidKeyStoreStub
import io.galdator.crossxsdk.stubs.Backup
import io.galdator.crossxsdk.stubs.Gateway
import io.galdator.crossxsdk.stubs.Stubs
import io.galdator.crossxsdk.tap
import io.galdator.crossxsdk.texts
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.web3j.crypto.MnemonicUtils

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class BiometricJobsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val config = SDKConfig(projectId = "test-project", appId = "io.galdator.test", appName = "Test")

    @Test
    fun enablingAsksThePasswordKeepsItUnderTheKeyAndAnInvalidatedKeyTurnsBiometricsOff() = runBlocking {
        val context = CrossxSdkContext.create(app, config, hmacKey = Stubs.hmacKey)
        signIn(context, "biometric-user")
        val address = context.walletModules.sdk.createWallet.execute(RequireNonBlankString { "246810" }).address
        context.storage.removeValue("crossx_wallet_password") // the password is not kept on this device
        val sdk = CROSSxSDK.fromContext(context)
        assertTrue(sdk.canUseBiometric())
        Robolectric.buildActivity(ComponentActivity::class.java).setup()

        val enabling = launch { sdk.setBiometricEnabled(true) }
        "111111".forEach { tap(it.toString()) }
        waitFor { "Incorrect PIN. Please try again." in texts() } // the gateway stand-in refused it
        "246810".forEach { tap(it.toString()) }
        answerPrompt()
        finish(enabling)
        assertTrue(sdk.isBiometricEnabled())
        assertNull(context.storage.loadBytes("crossx_wallet_password"))

        assertEquals(address, withPrompt { sdk.getAddress(0) }.address)

        // A password change keeps the new password under the key (the gateway refuses the old one).
        withPrompt { context.changePassword("246810", "135792") }
        assertEquals(address, withPrompt { sdk.getAddress(0) }.address)

        // Turned off, the password goes back to the device's store, and stays there while a dismissed
        // prompt leaves biometrics off; turned on again (prompt in place on a FragmentActivity),
        // nothing is asked.
        withPrompt { sdk.setBiometricEnabled(false) }
        val dismissed = launch { sdk.setBiometricEnabled(true) }
        answerPrompt(accept = false)
        assertTrue(runCatching { finish(dismissed) }.exceptionOrNull() is CROSSxError.UserRejected)
        assertFalse(sdk.isBiometricEnabled())
        assertEquals("135792", context.storage.loadBytes("crossx_wallet_password")!!.decodeToString())
        val fragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val enablingInPlace = CoroutineScope(Dispatchers.Unconfined).async { sdk.setBiometricEnabled(true) }
        idle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        finish(enablingInPlace)
        fragmentActivity.destroy()
        assertTrue(sdk.isBiometricEnabled())

        var notices = 0
        sdk.onBiometricInvalidatedNotice = { notices++ }
        AndroidKeyStoreStub.changeBiometricEnrollment()
        assertTrue(runCatching { sdk.getAddress(0) }.exceptionOrNull() is CROSSxError.BiometricInvalidated)
        assertEquals(1, notices)
        assertFalse(sdk.isBiometricEnabled())
    }

    @Test
    fun withoutAStrongBiometricItCannotBeUsedNorEnabled() = runBlocking {
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java))
            .setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_WEAK)
        val sdk = CROSSxSDK(app, config)
        assertFalse(sdk.canUseBiometric())
        assertTrue(runCatching { sdk.setBiometricEnabled(true) }.exceptionOrNull() is CROSSxError.AuthFailed)
        assertFalse(sdk.isBiometricEnabled())
    }

    @Test
    fun aMigrationAfterTheStrongBiometricIsGoneKeepsTheNewPassword() = runBlocking {
        val context = CrossxSdkContext.create(app, config, hmacKey = Stubs.hmacKey)
        signIn(context, "bio-creator")
        context.walletModules.sdk.createWallet.execute(RequireNonBlankString { "246810" })
        val sdk = CROSSxSDK.fromContext(context)
        Robolectric.buildActivity(ComponentActivity::class.java).setup()
        withPrompt { sdk.setBiometricEnabled(true) }
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java))
            .setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_WEAK)

        // The password kept on the device serves the migrated wallet, then the new one is kept.
        Gateway.backups["bio-migrant"] = Backup(MnemonicUtils.generateMnemonic(ByteArray(16) { 3 }), "1234")
        signIn(context, "bio-migrant")
        context.migrateWithPassword("1234", "135790")
        assertFalse(sdk.isBiometricEnabled())
        assertEquals("135790", context.storage.loadBytes("crossx_wallet_password")!!.decodeToString())
    }

    private fun <T> launch(job: suspend () -> T): Deferred<T> = CoroutineScope(Dispatchers.IO).async { job() }

    // isCompleted, not !isActive: a job that fails stops being active a moment before its result is set.
    private fun <T> finish(job: Deferred<T>): T = job.also { waitFor { it.isCompleted } }.getCompleted()

    private fun <T> withPrompt(job: suspend () -> T): T = launch(job).also { answerPrompt() }.let(::finish)

    // The user authenticates (or dismisses) the prompt of the host activity that the SDK started.
    private fun answerPrompt(accept: Boolean = true) {
        var prompt: Intent? = null
        waitFor { shadowOf(app).nextStartedActivity?.also { prompt = it } != null }
        val host = Robolectric.buildActivity(BiometricPromptHostActivity::class.java, prompt).setup()
        idle()
        if (accept) ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        else ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "dismissed")
        idle()
        host.destroy() // finished by the callback; no longer the SDK's current activity
    }

    // Runs the main looper until done holds (the stand-ins answer on other threads).
    private fun waitFor(done: () -> Boolean) {
        var ok = done()
        repeat(300) { if (!ok) { Thread.sleep(20); idle(); ok = done() } }
        assertTrue(ok)
    }

    private fun idle() = repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
}
