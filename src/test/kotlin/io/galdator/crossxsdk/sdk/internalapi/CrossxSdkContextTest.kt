/*
 * Builds the SDK context from the Application as a host does and runs it against the server
 * stand-ins of stubs/: tokens restored from storage at construction, a message signed without a
 * dialog with the stored wallet password, and the password and HMAC error paths.
 */
package io.galdator.crossxsdk.sdk.internalapi

import android.app.Application
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.SDKConfig
import io.galdator.crossxsdk.core.usecases.JwtSignInUseCase
import io.galdator.crossxsdk.sdk.internal.ErrorMapper
import io.galdator.crossxsdk.sdk.internal.RequireNonBlankString
import io.galdator.crossxsdk.stubs.Stubs
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.web3j.crypto.Keys
import org.web3j.crypto.Sign
import org.web3j.utils.Numeric

@RunWith(RobolectricTestRunner::class)
class CrossxSdkContextTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val config = SDKConfig(projectId = "test-project", appId = "io.galdator.test", appName = "Test")

    @Test
    fun restoresTheTokensFoundInStorageAndIsSignedOutWithout() = runBlocking {
        signIn(CrossxSdkContext.create(app, config), "restore-user")

        val restored = CrossxSdkContext.create(app, config)
        val access = restored.getAccessToken()
        assertTrue(access!!.isNotBlank())
        assertEquals(access, restored.tokenStore.getTokens().first)

        restored.storage.removeValue("crossx_auth_token")
        restored.storage.removeValue("crossx_refresh_token")
        val signedOut = CrossxSdkContext.create(app, config)
        assertNull(signedOut.getAccessToken())
        assertNull(signedOut.tokenStore.getTokens().first)
    }

    @Test
    fun signsWithTheStoredPasswordAndMapsWalletErrors() = runBlocking {
        val context = CrossxSdkContext.create(app, config, hmacKey = Stubs.hmacKey)
        signIn(context, "wallet-user")
        context.walletModules.sdk.createWallet.execute(RequireNonBlankString { "246810" })
        val address = context.walletFacade.getWalletAddress(0).address!!

        val signed = Numeric.hexStringToByteArray(context.signMessageNoConfirm("hello", "eip155:612044").signature)
        val signer = Sign.signedPrefixedMessageToKey(
            "hello".toByteArray(),
            Sign.SignatureData(signed[64], signed.copyOfRange(0, 32), signed.copyOfRange(32, 64)),
        )
        assertEquals(address.lowercase(), "0x" + Keys.getAddress(signer))

        // Protected routes need the HMAC key given to create.
        val withoutKey = CrossxSdkContext.create(app, config)
        assertTrue(runCatching { withoutKey.getMnemonic() }.exceptionOrNull() is IllegalStateException)

        val wrong = runCatching { context.verifyPassword("000000") }.exceptionOrNull()
        assertEquals(4, (wrong as CROSSxError.WalletPinFailed).info.remainingAttempts)
        repeat(3) { runCatching { context.verifyPassword("000000") } }
        val locked = ErrorMapper.toCrossxError(runCatching { context.verifyPassword("000000") }.exceptionOrNull()!!)
        assertTrue((locked as CROSSxError.PasswordLocked).info!!.isLocked)
    }

    // Signs in as uid: the OAuth stand-in's exchange token goes through the SDK's ID-token sign-in.
    private suspend fun signIn(context: CrossxSdkContext, uid: String) {
        val page = URL("https://oauth.staging.example/google?redirectScheme=test&uid=$uid").openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        val query = page.getHeaderField("Location").substringAfter('?').split('&').associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        JwtSignInUseCase(context.crypto, context.storage, context.network, context.tokenStore, context.time, context.logger)
            .signInWithIdToken(query.getValue("auth_code"), uid, "google")
    }
}
