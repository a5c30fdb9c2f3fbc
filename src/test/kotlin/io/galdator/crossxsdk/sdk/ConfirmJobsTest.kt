/*
 * Runs the signing and sending jobs of CROSSxSDK that take an Activity through their confirmation
 * dialogs against the server stand-ins of stubs/: each dialog shows what is asked, confirming
 * returns the stand-in's signature or hash, and closing a dialog ends in UserRejected.
 */
package io.galdator.crossxsdk.sdk

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.SDKConfig
import io.galdator.crossxsdk.core.types.gateway.SignTypedDataResp
import io.galdator.crossxsdk.core.types.gateway.UnsignedTx
import io.galdator.crossxsdk.core.usecases.JwtSignInUseCase
import io.galdator.crossxsdk.sdk.internal.RequireNonBlankString
import io.galdator.crossxsdk.sdk.internal.WalletFacadeDelegate
import io.galdator.crossxsdk.sdk.internalapi.CrossxSdkContext
import io.galdator.crossxsdk.sdk.types.Eip712Field
import io.galdator.crossxsdk.sdk.types.Eip712TypedData
import io.galdator.crossxsdk.sdk.types.WalletUnsignedTransaction
import io.galdator.crossxsdk.stubs.ChainNode
import io.galdator.crossxsdk.stubs.Stubs
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.web3j.crypto.Keys
import org.web3j.crypto.Sign
import org.web3j.crypto.SignedRawTransaction
import org.web3j.crypto.StructuredDataEncoder
import org.web3j.crypto.TransactionDecoder
import org.web3j.utils.Numeric

@RunWith(RobolectricTestRunner::class)
class ConfirmJobsTest {
    /**
     * setup() takes the activity through creation to resumed, so it can host a dialog as soon as a
     * job asks for one.
     */
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    /**
     * This is the CAIP-2 form of chain 612044, the same id as the typed-data domain's chainId and
     * the ledger whose token decimals are set below.
     */
    private val chain = "eip155:612044"
    private val payee = "0x2222222222222222222222222222222222222222"
    private val token = "0x3333333333333333333333333333333333333333"
    /**
     * Full EIP-712 JSON for the string overloads. Its amount 1500000, at the 6 decimals set on the
     * ledger for token, shows as 1.5000.
     */
    private val typedJson = """{"types":{"EIP712Domain":[{"name":"name","type":"string"},{"name":"chainId","type":"uint256"},""" +
        """{"name":"verifyingContract","type":"address"}],""" +
        """"Note":[{"name":"contents","type":"string"},{"name":"amount","type":"uint256"}]},"primaryType":"Note",""" +
        """"domain":{"name":"Notes","chainId":612044,"verifyingContract":"$token"},""" +
        """"message":{"contents":"typed hello","amount":"1500000"}}"""
    /**
     * The object form of typed data. Its expected hash is taken from
     * WalletFacadeDelegate.toEip712Json, so it matches what the SDK itself serializes rather than
     * a hand-written JSON.
     */
    private val typed = Eip712TypedData(
        types = mapOf(
            "EIP712Domain" to listOf(Eip712Field("name", "string")),
            "Note" to listOf(Eip712Field("contents", "string"), Eip712Field("amount", "uint256")),
        ),
        primaryType = "Note", domainJson = """{"name":"Notes"}""", messageJson = """{"contents":"object hello","amount":"2500000000000000000"}""",
    )

    @Test
    fun signJobsShowTheRequestAndReturnTheWalletsSignature() {
        val (sdk, address) = walletContext("dialog-signer").let { CROSSxSDK.fromContext(it) to it.walletFacade.getAddress() }
        // Recovers the signer address from a 65-byte hex signature laid out as r (bytes 0-31), s
        // (32-63) and v (64). It prefixes the result with 0x so it compares equal to getAddress.
        fun signer(hash: ByteArray, hex: String?): String {
            val sig = Numeric.hexStringToByteArray(hex)
            val data = Sign.SignatureData(sig[64], sig.copyOfRange(0, 32), sig.copyOfRange(32, 64))
            return "0x" + Keys.getAddress(Sign.signedMessageHashToKey(hash, data))
        }
        // The recovery below hashes with getEthereumMessageHash, so the assertion holds only if
        // the wallet signed the EIP-191 personal-message hash rather than the raw bytes.
        val message = confirm(listOf("hello dialog"), "Confirm") { sdk.signMessage(activity, "hello dialog", chain) }
        assertEquals(address, signer(Sign.getEthereumMessageHash("hello dialog".toByteArray()), message.signature))

        ChainNode.ledger(612044).decimals[token] = 6 // the amount shows scaled by the token's decimals()
        val typedHash = StructuredDataEncoder(typedJson).hashStructuredData()
        // The same typed hash must recover the wallet address for both the chain-bound and the
        // off-chain job. Only the chain-bound dialog is checked for the scaled amount.
        val onChain = confirm(listOf("Note", "typed hello", "1.5000"), "Confirm") { sdk.signTypedData(activity, typedJson, chain) }
        assertEquals(address, signer(typedHash, onChain.signature))
        val offchain = confirm(listOf("typed hello"), "Confirm") { sdk.signTypedDataOffchain(activity, typedJson) }
        assertEquals(address, signer(typedHash, offchain.signature))
        val objectHash = StructuredDataEncoder(WalletFacadeDelegate.toEip712Json(typed).toString()).hashStructuredData()
        // Both overloads that take Eip712TypedData must sign objectHash, and their dialogs must
        // show the amount 2500000000000000000 as 2.5000.
        for (job in listOf<suspend () -> SignTypedDataResp>(
            { sdk.signTypedData(activity, typed, chain) }, { sdk.signTypedDataOffchain(activity, typed) },
        )) assertEquals(address, signer(objectHash, confirm(listOf("object hello", "2.5000"), "Confirm", job).signature))

        val tx = confirm(listOf(payee, "1.5 tCROSS", "0.000042 tCROSS"), "Approve") {
            sdk.signTransaction(activity, UnsignedTx(from = address, to = payee, value = "0x14d1120d7b160000"), chain)
        }
        // Decoding the signed raw transaction and reading from recovers the sender from the
        // signature, which proves the wallet key signed it.
        assertEquals(address, (TransactionDecoder.decode(tx.signedTx) as SignedRawTransaction).from)
        // The wallet-typed transaction goes through the same Approve dialog. Only the payee is
        // checked on screen for this one.
        val walletTx = confirm(listOf(payee), "Approve") {
            sdk.signTransaction(activity, WalletUnsignedTransaction.EvmEip155(chainId = chain, from = address, to = payee, value = "0x1"), chain)
        }
        assertEquals(address, (TransactionDecoder.decode(walletTx.signedTx) as SignedRawTransaction).from)
    }

    // In wide landscape: the approve and complete modals of each send job, then the receipt or hash.
    @Test
    @Config(qualifiers = "w800dp-h400dp-land")
    fun sendJobsRunApproveWaitingCompleteAndReturnTheHash() {
        val context = walletContext("dialog-sender")
        val sdk = CROSSxSDK.fromContext(context)
        val address = context.walletFacade.getAddress()
        val tx = UnsignedTx(from = address, to = payee, value = "0x14d1120d7b160000")
        val walletTx = WalletUnsignedTransaction.EvmEip155(chainId = chain, from = address, to = payee, value = "0x14d1120d7b160000")
        // The payee is shortened to its first six and last four characters, next to the amount and
        // fee the approve modal must show in landscape.
        val shown = listOf("0x2222...2222", "1.5 tCROSS", "0.000042 tCROSS")
        // Both WaitForReceipt overloads return a receipt directly. The two sendTransaction
        // overloads return only a hash, so their receipts are fetched afterwards through
        // waitForTxAndGetReceipt.
        val receipts = listOf(
            send(shown) { sdk.sendTransactionWithWaitForReceipt(activity, tx, chain) },
            send(shown) { sdk.sendTransactionWithWaitForReceipt(activity, walletTx, chain) },
        ) + listOf(
            send(shown) { sdk.sendTransaction(activity, tx, chain) }, send(shown) { sdk.sendTransaction(activity, walletTx, chain) },
        ).map { runBlocking { context.walletFacade.waitForTxAndGetReceipt(it.txHash!!, chain) } }
        // A status of 0x1 means the transaction executed. Addresses are lowercased before
        // comparing, so a checksummed form in the receipt still matches.
        for (receipt in receipts) {
            assertEquals("0x1", receipt.status)
            assertEquals(address to payee, receipt.from!!.lowercase() to receipt.to!!.lowercase())
        }
    }

    // In wide landscape too, where the message shows beside the account.
    @Test
    @Config(qualifiers = "w800dp-h400dp-land")
    fun closingASignOrSendDialogRejects() {
        val context = walletContext("dialog-closer")
        val sdk = CROSSxSDK.fromContext(context)
        val address = context.walletFacade.getAddress()
        // Each job is paired with a text its dialog must show before it is cancelled, so the
        // cancel lands on that job's own dialog.
        val jobs = listOf<Pair<String, suspend () -> Any>>(
            "bye" to { sdk.signMessage(activity, "bye", chain) },
            "0x2222...2222" to { sdk.sendTransaction(activity, UnsignedTx(from = address, to = payee, value = "0x1"), chain) },
        )
        for ((shown, job) in jobs) {
            val result = start(job)
            awaitTexts(listOf(shown))
            // Dialog.cancel runs the dialog's cancel listener, as a back press would.
            ShadowDialog.getLatestDialog().cancel()
            // This allows up to 50 idle rounds. getCompletionExceptionOrNull throws
            // IllegalStateException if the job is still running after them.
            repeat(50) { if (!result.isCompleted) idle() }
            assertEquals(CROSSxError.UserRejected, result.getCompletionExceptionOrNull())
        }
    }

    // Approves, waits for the complete modal with the total and closes it with All done.
    private fun <T> send(shown: List<String>, job: suspend () -> T): T {
        val result = start(job)
        awaitTexts(shown)
        click("Approve")
        // 1.500042 is the 1.5 sent plus the 0.000042 fee shown on the approve modal.
        awaitTexts(listOf("1.500042 tCROSS", "All done"))
        click("All done")
        return awaitResult(result)
    }

    /**
     * Returns the address of account index 0, the account every job in this file signs or sends
     * from.
     */
    private fun WalletFacadeDelegate.getAddress() = runBlocking { getWalletAddress(0).address!! }

    // A signed-in context whose wallet is made with the password 246810.
    private fun walletContext(uid: String): CrossxSdkContext = runBlocking {
        val config = SDKConfig(projectId = "test-project", appId = "io.galdator.test", appName = "Test")
        val context = CrossxSdkContext.create(RuntimeEnvironment.getApplication(), config, hmacKey = Stubs.hmacKey)
        val page = URL("https://oauth.staging.example/google?redirectScheme=test&uid=$uid").openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        // Splits the callback query at each & and at the first = of each pair, URL-decoding the
        // values. A repeated key keeps its last value.
        val query = page.getHeaderField("Location").substringAfter('?').split('&').associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        // The callback's auth_code is used directly as the id token for the JWT sign-in.
        JwtSignInUseCase(context.crypto, context.storage, context.network, context.tokenStore, context.time, context.logger)
            .signInWithIdToken(query.getValue("auth_code"), uid, "google")
        // Creating the wallet here makes account 0 exist before any job runs.
        context.walletModules.sdk.createWallet.execute(RequireNonBlankString { "246810" })
        context
    }

    // Starts the job, waits for a dialog that shows all of shown, taps button and returns the result.
    private fun <T> confirm(shown: List<String>, button: String, job: suspend () -> T): T {
        val result = start(job)
        awaitTexts(shown)
        click(button)
        return awaitResult(result)
    }

    /**
     * The job runs on an IO thread, so it can suspend on its dialog while this thread keeps
     * running the main looper.
     */
    private fun <T> start(job: suspend () -> T): Deferred<T> = CoroutineScope(Dispatchers.IO).async { job() }

    private fun idle() {
        // The real sleep lets IO threads make progress. idleFor then advances the main looper's
        // clock by 100 ms and runs whatever is due.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun awaitTexts(shown: List<String>) {
        // Polls for up to 300 rounds. containsAll ignores order and counts no duplicates, so each
        // expected text need only appear once anywhere in the dialog.
        repeat(300) { if (texts().containsAll(shown)) return else idle() }
        throw AssertionError("dialog shows ${texts()}, not $shown")
    }

    private fun <T> awaitResult(result: Deferred<T>): T {
        // Once the job completes, one more idle runs the main-looper work queued as it finished,
        // before the caller starts its next step.
        repeat(300) { if (result.isCompleted) return result.getCompleted().also { idle() } else idle() }
        throw AssertionError("no result; dialog shows ${texts()}")
    }

    private fun nodes(): List<SemanticsNode> {
        // Only the most recent dialog is read, and only while it is showing. Otherwise the list is
        // empty, so texts() is empty and click fails.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return emptyList()
        // Depth-first walk of the window's views that collects every Compose root, including roots
        // nested inside view groups.
        fun roots(view: View): List<RootForTest> = when (view) {
            is RootForTest -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
            else -> emptyList()
        }
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        return roots(dialog.window!!.decorView).flatMap { all(it.semanticsOwner.rootSemanticsNode) }
    }

    private fun texts() = nodes().flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() } }.map { it.text }

    /**
     * Picks the first node that has OnClick and a text exactly equal to label. first throws
     * NoSuchElementException when nothing matches.
     */
    private fun click(label: String) {
        nodes().first { node ->
            SemanticsActions.OnClick in node.config &&
                node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text == label }
        }.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }
}
