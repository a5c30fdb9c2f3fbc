/*
 * Builds the SDK from the Application as a host does and runs it against the server stand-ins of
 * stubs/: tokens restored from storage at construction, the OAuth sign-in, wallet jobs without
 * dialogs with the stored wallet password, and the error paths of JSON-RPC params, the password
 * and the HMAC key.
 */
package io.galdator.crossxsdk.sdk.internalapi

import android.app.Application
import android.content.Intent
import android.os.Looper
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.SDKConfig
import io.galdator.crossxsdk.core.types.SDKSignInProvider
import io.galdator.crossxsdk.core.types.gateway.UnsignedTx
import io.galdator.crossxsdk.sdk.CROSSxSDK
import io.galdator.crossxsdk.sdk.internal.ErrorMapper
import io.galdator.crossxsdk.sdk.internal.RequireNonBlankString
import io.galdator.crossxsdk.sdk.types.JsonRpcRequest
import io.galdator.crossxsdk.signIn
import io.galdator.crossxsdk.stubs.Stubs
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.web3j.crypto.Credentials
import org.web3j.crypto.Keys
import org.web3j.crypto.Sign
import org.web3j.utils.Numeric

@RunWith(RobolectricTestRunner::class)
class CrossxSdkContextTest {
    /**
     * Every create call in these tests gets this same Application, and the assertions expect that
     * tokens and the wallet password written through one context are read by a context created
     * after it.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    private val config = SDKConfig(projectId = "test-project", appId = "io.galdator.test", appName = "Test")

    @Test
    fun restoresTheTokensFoundInStorageAndIsSignedOutWithout() = runBlocking {
        // Signs in through a throwaway context only to leave tokens in storage, which the fresh
        // objects below then read.
        signIn(CrossxSdkContext.create(app, config), "restore-user")

        assertTrue(CROSSxSDK(app, config).isLoggedIn())
        // This context is expected to pick up the stored tokens at construction, with no sign-in
        // call of its own.
        val restored = CrossxSdkContext.create(app, config)
        val access = restored.getAccessToken()
        assertTrue(access!!.isNotBlank())
        // The token handed out by getAccessToken must be the first element of the pair in
        // tokenStore.
        assertEquals(access, restored.tokenStore.getTokens().first)

        // The test treats these two keys as where the tokens live: once both are removed, the next
        // create must find no session.
        restored.storage.removeValue("crossx_auth_token")
        restored.storage.removeValue("crossx_refresh_token")
        val signedOut = CrossxSdkContext.create(app, config)
        assertFalse(CROSSxSDK.fromContext(signedOut).isLoggedIn())
        assertNull(signedOut.getAccessToken())
        assertNull(signedOut.tokenStore.getTokens().first)
    }

    @Test
    fun signsWithTheStoredPasswordAndMapsWalletErrors() = runBlocking {
        val context = walletContext("wallet-user")
        val sdk = CROSSxSDK.fromContext(context)
        // Index 0 must also be the only entry that getAddresses returns, and the address that
        // signMessage reports.
        val address = sdk.getAddress(0).address!!
        assertEquals(address, sdk.getAddresses().addresses!!.single().address)
        assertEquals(address, sdk.signMessage("hi", "eip155:612044").address)
        assertTrue(sdk.walletRpc(JsonRpcRequest(method = "eth_chainId"), "eip155:612044").contains("\"result\""))
        // The params are the string "{}" rather than a JSON array, and this is expected to surface
        // as CROSSxError.NetworkError, not as a raw exception.
        val notArray = runCatching { sdk.walletRpc(JsonRpcRequest(method = "eth_chainId", params = "{}"), "eip155:612044") }
        assertTrue(notArray.exceptionOrNull() is CROSSxError.NetworkError)

        // The 65 signature bytes are split as r (0..31), s (32..63) and v (64) to rebuild the
        // SignatureData.
        val signed = Numeric.hexStringToByteArray(context.signMessageNoConfirm("hello", "eip155:612044").signature)
        // Recovers the public key from the prefixed personal-message hash, so the check proves
        // that the wallet's key signed the message without any dialog.
        val signer = Sign.signedPrefixedMessageToKey(
            "hello".toByteArray(),
            Sign.SignatureData(signed[64], signed.copyOfRange(0, 32), signed.copyOfRange(32, 64)),
        )
        // Keys.getAddress gives 40 hex digits without 0x, hence the prefix and the lowercase
        // comparison.
        assertEquals(address.lowercase(), "0x" + Keys.getAddress(signer))

        // Protected routes need the HMAC key given to create.
        val withoutKey = CrossxSdkContext.create(app, config)
        assertTrue(runCatching { withoutKey.getMnemonic() }.exceptionOrNull() is IllegalStateException)

        // "000000" is not the wallet password; after this first miss, 4 attempts are expected to
        // remain.
        val wrong = runCatching { context.verifyPassword("000000") }.exceptionOrNull()
        assertEquals(4, (wrong as CROSSxError.WalletPinFailed).info.remainingAttempts)
        // Three more misses take the count from 4 to 1, so the next call is the fifth miss.
        repeat(3) { runCatching { context.verifyPassword("000000") } }
        // The fifth miss has to be mapped through ErrorMapper.toCrossxError to come out as
        // PasswordLocked with isLocked set.
        val locked = ErrorMapper.toCrossxError(runCatching { context.verifyPassword("000000") }.exceptionOrNull()!!)
        assertTrue((locked as CROSSxError.PasswordLocked).info!!.isLocked)
    }

    @Test
    fun sendsAndAwaitsTheReceiptReadsTheKeyAndChangesThePassword() = runBlocking {
        val context = walletContext("sender")
        // The same address at index 0 is both sender and recipient, so the transfer of 0x1 goes
        // back to the wallet itself.
        val address = context.walletFacade.getWalletAddress(0).address!!

        // Sends without a confirm dialog and returns once a receipt exists; a status of "0x1"
        // marks success in an Ethereum receipt.
        val receipt = context.sendTransactionWithWaitForReceiptNoConfirm(UnsignedTx(from = address, to = address, value = "0x1"), "eip155:612044")
        assertEquals("0x1", receipt.status)
        assertEquals(address, receipt.from!!.lowercase())
        // Credentials.create derives the address from the private key, which ties getPrivateKey(0)
        // to address index 0.
        assertEquals(address, Credentials.create(context.getPrivateKey(0).privateKey).address)

        // The old password is the 246810 set by walletContext, and the new one is 135792.
        context.changePassword("246810", "135792")
        assertTrue(context.verifyPassword("135792"))
        // Verifying only checks: with no password kept on the device, none is kept after it.
        context.storage.removeValue("crossx_wallet_password")
        assertTrue(context.verifyPassword("135792"))
        assertNull(context.storage.loadBytes("crossx_wallet_password"))
    }

    @Test
    fun signsInThroughTheOAuthPageAndTheCallbackUrlThenSignsOut() = runBlocking {
        val sdk = CROSSxSDK(app, config)
        // Runs on Dispatchers.IO because signIn suspends until the callback arrives; the loop
        // below has to keep running on this thread to deliver it.
        val signIn = CoroutineScope(Dispatchers.IO).async { sdk.signIn(SDKSignInProvider.Google) }
        // The browser intent the web-auth stand-in starts; the OAuth page answers with the callback.
        var browser: Intent? = null
        // At most 200 rounds of 50 ms sleep plus 100 ms of main-looper time, which is about 10 s
        // of real waiting before browser!! fails.
        repeat(200) {
            if (browser == null) {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                browser = shadowOf(app).nextStartedActivity
            }
        }
        val page = URL(browser!!.data.toString()).openConnection() as HttpURLConnection
        // The redirect is not followed, so the Location header with the callback-scheme URL can be
        // read directly.
        page.instanceFollowRedirects = false
        assertTrue(sdk.handleUrl(page.getHeaderField("Location")))
        // The OAuth page names the user stub-user when the query carries no uid.
        assertEquals("stub-user", signIn.await().user!!.id)
        assertTrue(sdk.isLoggedIn())

        sdk.signOut()
        assertFalse(sdk.isLoggedIn())
    }

    // A signed-in context whose wallet is created with the password 246810 (kept on the device).
    private suspend fun walletContext(uid: String): CrossxSdkContext {
        val context = CrossxSdkContext.create(app, config, hmacKey = Stubs.hmacKey)
        signIn(context, uid)
        // The wallet password 246810 goes in through RequireNonBlankString, and the later tests
        // reuse it as the old password.
        context.walletModules.sdk.createWallet.execute(RequireNonBlankString { "246810" })
        return context
    }
}
