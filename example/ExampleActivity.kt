/*
 * Example host: an Activity that does the host's part and no more. It builds the SDK, signs in with
 * Google and creates the wallet (the OAuth redirect comes back to onNewIntent as a deep link), reads
 * the wallet address, signs a message and sends a transaction through the confirmation dialogs, and
 * prints each result. ExampleRun runs it under Robolectric against the stand-ins of stubs/.
 */
package io.galdator.crossxsdk.example

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import io.galdator.crossxsdk.core.types.SDKConfig
import io.galdator.crossxsdk.core.types.SDKSignInProvider
import io.galdator.crossxsdk.core.types.gateway.UnsignedTx
import io.galdator.crossxsdk.sdk.CROSSxSDK
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ExampleActivity : ComponentActivity() {
    private val chain = "eip155:612044"
    private lateinit var sdk: CROSSxSDK

    /** The example's steps, run once the activity is created. */
    lateinit var steps: Job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sdk = CROSSxSDK(application, SDKConfig(this, projectId = "example", appName = "Example"))
        steps = lifecycleScope.launch {
            // A stored session is restored; else signIn opens the provider's page, and a new user
            // sets the wallet's password in the SDK's sheets.
            val auth = sdk.initialize() ?: sdk.signInWithCreate(SDKSignInProvider.Google)
            println("signed in: user ${auth.user?.id}, wallet ${auth.walletAddress}")
            val address = sdk.getAddress(0).address!!
            println("address: $address")
            val signed = sdk.signMessage(this@ExampleActivity, "Hello from the example", chain)
            println("signature: ${signed.signature}")
            val tx = UnsignedTx(from = address, to = "0x2222222222222222222222222222222222222222", value = "0x2386f26fc10000")
            val receipt = sdk.sendTransactionWithWaitForReceipt(this@ExampleActivity, tx, chain)
            println("receipt: status ${receipt.status}, hash ${receipt.transactionHash}, block ${receipt.blockNumber}")
        }
    }

    // The deep link with the callback scheme that the provider's page redirects to.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.data?.let { println("deep link handled: ${sdk.handleUrl(it.toString())}") }
    }
}
