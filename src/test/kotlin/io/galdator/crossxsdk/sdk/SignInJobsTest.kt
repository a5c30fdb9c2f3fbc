/*
 * Runs the sign-in and session jobs from their public CROSSxSDK calls against the stand-ins of
 * stubs/: the browser intent that the web-auth stand-in starts is opened on the OAuth page, and the
 * page's redirect is handed to handleUrl as the host's deep link would. The provider sheet of
 * signIn(All) is tapped through its semantics tree. The sign-in's token check is also run on the
 * crypto adapter itself, with a key-set fetch that fails once.
 */
package io.galdator.crossxsdk.sdk

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import io.galdator.crossxsdk.adapters.crypto.JwkUrlFetcher
import io.galdator.crossxsdk.adapters.crypto.JwtCryptoAdapter
import io.galdator.crossxsdk.core.ports.HttpMethod
import io.galdator.crossxsdk.core.ports.HttpTransport
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.SDKConfig
import io.galdator.crossxsdk.core.types.SDKSignInProvider
import io.galdator.crossxsdk.sdk.internalapi.CrossxSdkContext
import io.galdator.crossxsdk.signIn
import io.galdator.crossxsdk.stubs.Gateway
import io.galdator.crossxsdk.stubs.Wallet
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.time.Duration
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.web3j.crypto.MnemonicUtils

@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val config = SDKConfig(projectId = "test-project", appId = "io.galdator.test", appName = "Test")
    private val activity by lazy { Robolectric.buildActivity(ComponentActivity::class.java).setup() }

    // The SDK's activity provider shares the current Activity across instances: one left alive
    // would take the next test's browser intents.
    @After
    fun destroyActivity() {
        activity.destroy()
    }

    /**
     * In this test, the sheet of signIn(All) is tapped for Apple. signInAgain then opens the Apple
     * page directly, because the test awaits the browser intent without tapping anything.
     */
    @Test
    fun providerAllShowsTheSheetOnTheActivityAndSignsInAgainWithTheTappedBrand() = runBlocking {
        val sdk = CROSSxSDK(app, config)
        // Touching activity builds it, so the SDK has a current Activity to host the sheet before
        // signIn starts.
        activity.get()
        val signIn = CoroutineScope(Dispatchers.IO).async { sdk.signIn(SDKSignInProvider.All) }
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "Sign in with Apple")
        val page = browserPage()
        assertEquals("/apple", URL(page).path)
        // redirect hands the callback to handleUrl and only then awaits signIn, which stays
        // suspended until that callback arrives.
        assertEquals("apple", redirect(sdk, page) { signIn.await() }.user!!.provider)

        val again = CoroutineScope(Dispatchers.IO).async { sdk.signInAgain() }
        val pageAgain = browserPage()
        assertEquals("/apple", URL(pageAgain).path)
        assertEquals("stub-user", redirect(sdk, pageAgain) { again.await() }.user!!.id)
    }

    @Test
    fun signsInWithTheHostsJwtThenRefreshesRestoresAndReadsTheUserInfo() = runBlocking {
        val sdk = CROSSxSDK(app, config)
        assertNull(sdk.initialize())
        assertFalse(sdk.ensureLoggedIn())

        // Registers a wallet for jwt-user with password 246810. Its phrase comes from sixteen
        // bytes of 7, so the same 12 words are used on every run.
        Gateway.wallets["jwt-user"] = Wallet(MnemonicUtils.generateMnemonic(ByteArray(16) { 7 }), "246810")
        // The callback's auth_code serves as the host's JWT.
        val idToken = redirectQuery(URL("https://oauth.staging.example/google?redirectScheme=x&uid=jwt-user")).getValue("auth_code")
        // A sign-in whose job is cancelled ends in the cancellation, not in a network error.
        var cancelled: Throwable? = null
        // cancel() cancels the launched job before the call, so signInWithJWT starts in an already
        // cancelled coroutine. runCatching keeps the thrown exception for the check below.
        launch { cancel(); cancelled = runCatching { sdk.signInWithJWT(idToken, "jwt-user", "google") }.exceptionOrNull() }.join()
        assertTrue(cancelled.toString(), cancelled is CancellationException)
        // A fresh sign-in with the same token still succeeds after the cancelled one.
        assertEquals("jwt-user", sdk.signInWithJWT(idToken, "jwt-user", "google").user!!.id)
        assertTrue(sdk.isLoggedIn())

        val info = sdk.getUserInfo()
        assertEquals("jwt-user", info.data.providerSub)
        assertEquals("google", info.loginType)
        // Exactly one address is listed: the wallet registered for jwt-user above.
        assertEquals(1, info.addresses.size)

        // The auth API takes each refresh token once: the second refresh runs on the stored new one.
        sdk.refreshToken()
        assertTrue(sdk.refreshToken().isNotBlank())
        assertTrue(sdk.ensureLoggedIn())
        // A new instance over the same Application restores the session from storage through
        // initialize.
        assertEquals("jwt-user", CROSSxSDK(app, config).initialize()!!.user!!.id)
    }

    @Test
    fun checksTheSignatureAgainOnceTheKeySetCanBeFetchedAfterAFailedFetch() = runBlocking {
        val context = CrossxSdkContext.create(app, config)
        signIn(context, "jwks-user")
        val token = context.tokenStore.getTokens().first!!
        // The first fetch fails as the default fetcher reports it (empty); later ones reach the auth API.
        var fetches = 0
        // The counter is read before it is incremented, so only the very first fetch returns
        // empty. Later fetches reach the real key set, with null turned into an empty string.
        val crypto = JwtCryptoAdapter(jwksFetcher = { url -> if (fetches++ == 0) "" else JwkUrlFetcher(url).fetch().orEmpty() })
        // The failed fetch yields no keys, so the signature cannot be verified.
        assertFalse(crypto.verifyJwt(token).signatureVerified)
        // A token reduced to header.payload with an empty signature part is reported not valid.
        assertFalse(crypto.verifyJwt(token.substringBeforeLast('.') + ".").valid)
        // The same token now verifies, so the empty result of the failed fetch was not kept as the
        // key set.
        assertTrue(crypto.verifyJwt(token).signatureVerified)
    }

    @Test
    fun refusesAForeignStateAnotherAccountAndARefusedRefresh() = runBlocking {
        val context = CrossxSdkContext.create(app, config)
        val sdk = CROSSxSDK.fromContext(context)
        activity.get()
        val forged = CoroutineScope(Dispatchers.IO).async { runCatching { sdk.signIn(SDKSignInProvider.Google) } }
        // Replacing state= with state=x puts an x in front of the state value, so the callback
        // carries a state the SDK did not issue. handleUrl still accepts the link, and the failure
        // surfaces from the job.
        val err = redirect(sdk, browserPage().replace("state=", "state=x")) { forged.await() }.exceptionOrNull()
        assertTrue(err is CROSSxError.AuthFailed && err.message!!.endsWith("invalid oauth state"))
        // The refused callback leaves no session behind.
        assertFalse(sdk.isLoggedIn())

        val signIn = CoroutineScope(Dispatchers.IO).async { sdk.signIn(SDKSignInProvider.Google) }
        redirect(sdk, browserPage()) { signIn.await() }
        val other = CoroutineScope(Dispatchers.IO).async { runCatching { sdk.signInAgain() } }
        // Appending &uid=other makes the page sign in a different user, which signInAgain rejects
        // with AccountMismatch.
        val mismatch = redirect(sdk, browserPage() + "&uid=other") { other.await() }
        assertEquals(CROSSxError.AccountMismatch, mismatch.exceptionOrNull())

        context.storage.storeBytes("revoked".encodeToByteArray(), "crossx_refresh_token")
        assertEquals(CROSSxError.SessionExpired, runCatching { sdk.refreshToken() }.exceptionOrNull())
    }

    @Test
    fun theUserCarriesTheCallbacksOAuthSubjectOnSignInAndRestore() = runBlocking {
        val sdk = CROSSxSDK(app, config)
        activity.get()
        val signIn = CoroutineScope(Dispatchers.IO).async { sdk.signIn(SDKSignInProvider.Google) }
        // &sub=google-sub is appended to the callback, and the signed-in user's sub must be taken
        // from it.
        assertEquals("google-sub", redirect(sdk, browserPage(), "&sub=google-sub") { signIn.await() }.user!!.sub)
        // A restored instance reports the same sub, so the sub is stored with the session.
        assertEquals("google-sub", CROSSxSDK(app, config).initialize()!!.user!!.sub)
    }

    @Test
    fun aCancelledRefreshKeepsTheTokensAndASignOutDuringOneIsNotUndone() = runBlocking {
        val base = CrossxSdkContext.create(app, config)
        signIn(base, "leaver")
        // The refresh waits at the auth API until the user has signed out.
        var atRefresh = CompletableDeferred<Unit>()
        val signedOut = CompletableDeferred<Unit>()
        // Every call is delegated to base.network. Only the refresh request first completes
        // atRefresh and then suspends until signedOut completes.
        val network = object : HttpTransport by base.network {
            override suspend fun request(url: String, method: HttpMethod, headers: Map<String, String>?, body: ByteArray?): ByteArray {
                if (url.endsWith("/refresh/simple")) { atRefresh.complete(Unit); signedOut.await() }
                return base.network.request(url, method, headers, body)
            }
        }
        // This context shares storage, crypto, OAuth and wallet provider with base, so it sees the
        // tokens from base's sign-in. Its requests go through the gated network.
        val context = CrossxSdkContext(config, base.crypto, base.storage, network, base.oauth, base.walletProvider)
        val sdk = CROSSxSDK.fromContext(context)
        // ensureLoggedIn reaches the refresh endpoint here, as atRefresh.await below confirms.
        val cancelled = CoroutineScope(Dispatchers.IO).async { sdk.ensureLoggedIn() }
        atRefresh.await()
        // The refresh is cancelled while suspended at the gate, and the stored refresh token must
        // survive that.
        cancelled.cancel()
        cancelled.join()
        assertNotNull(context.tokenStore.getTokens().second)
        atRefresh = CompletableDeferred()
        val refresh = CoroutineScope(Dispatchers.IO).async { sdk.ensureLoggedIn() }
        atRefresh.await()
        // Sign-out happens while the second refresh is held at the auth API. Releasing the refresh
        // afterwards must not write its new tokens back.
        sdk.signOut()
        signedOut.complete(Unit)
        assertFalse(refresh.await())
        assertEquals(Pair(null, null), context.tokenStore.getTokens())
        // With both tokens gone, the session resolver has no token to return and throws
        // NotAuthenticated.
        assertEquals(CROSSxError.NotAuthenticated, runCatching { context.sessionTokenResolver.getAccessToken() }.exceptionOrNull())
    }

    // Waits (bounded) for the browser intent that the web-auth stand-in starts on another thread.
    private fun browserPage(): String {
        var browser: Intent? = null
        // nextStartedActivity removes and returns the oldest recorded intent. Each of the 200
        // rounds idles the looper for 100 ms and sleeps 50 ms, which bounds the wait.
        waitFor { shadowOf(app).nextStartedActivity?.also { browser = it } != null }
        return browser!!.data.toString()
    }

    // Opens the OAuth page and hands its redirect to handleUrl, then awaits the job.
    private suspend fun <T> redirect(sdk: CROSSxSDK, page: String, callbackExtra: String = "", job: suspend () -> T): T {
        // Redirects are not followed, so the Location header, which is the callback deep link, can
        // be handed to handleUrl. callbackExtra lets a test add query parameters to that link.
        val connection = URL(page).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        // handleUrl must claim the callback link as its own.
        assertTrue(sdk.handleUrl(connection.getHeaderField("Location") + callbackExtra))
        return job()
    }

    private fun redirectQuery(page: URL): Map<String, String> {
        val connection = page.openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        // Splits the query at each & and at the first = of each pair, URL-decoding the values. A
        // repeated key keeps its last value.
        return connection.getHeaderField("Location").substringAfter('?').split('&').associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
    }

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    private fun tap(view: View, label: String) {
        val root = composeRoot(view)!!.semanticsOwner.rootSemanticsNode
        // generateSequence yields the tree one level at a time and stops at the first empty level,
        // so the search is breadth-first. first throws if no clickable node has label among its
        // texts.
        val node = generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten().first {
            label in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { text -> text.text } &&
                it.config.getOrNull(SemanticsActions.OnClick) != null
        }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        // Runs the main-looper work that the click posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns the first Compose root found depth-first in the view tree, or null when there is
     * none.
     */
    private fun composeRoot(view: View): ViewRootForTest? = view as? ViewRootForTest
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { composeRoot(group.getChildAt(it)) } }
}
