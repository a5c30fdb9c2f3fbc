/*
 * Hosts a BiometricPrompt for a request already registered in BiometricRequests.pendingRequests
 * and named by an Intent extra. onCreate builds the prompt, stores it on the pending request and
 * starts authentication with that request's CryptoObject. onDestroy, when the Activity is really
 * finishing, removes the request, cancels its prompt and fails a still-waiting continuation with
 * UserRejected.
 */
package io.galdator.crossxsdk.adapters.security

import android.os.Bundle
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.utils.ResourceMessages
import kotlin.coroutines.resumeWithException

internal class BiometricPromptHostActivity : FragmentActivity() {

    private var requestId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra reads as -1 and takeIf drops it, so only positive ids count; with no id,
        // or no matching pending request, the Activity just finishes.
        requestId = intent?.getIntExtra("crossx.biometric.request_id", -1)
            ?.takeIf { it > 0 }
        val id = requestId
        if (id == null) {
            finish()
            return
        }
        val pending = BiometricRequests.pendingRequests[id] ?: run {
            finish()
            return
        }
        val executor = ContextCompat.getMainExecutor(this)
        val localPrompt = BiometricPrompt(this, executor, HostAuthenticationCallback(id, this))
        pending.prompt = localPrompt
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(ResourceMessages.formatMessage(R.string.crossx_biometric_prompt_title))
            .setSubtitle(ResourceMessages.formatMessage(R.string.crossx_biometric_prompt_subtitle))
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
            .setNegativeButtonText(ResourceMessages.formatMessage(R.string.crossx_common_cancel))
            .build()
        localPrompt.authenticate(promptInfo, pending.cryptoObject)
    }

    override fun onDestroy() {
        val id = requestId
        super.onDestroy()
        // isFinishing skips teardown on configuration changes; id is read before super.onDestroy,
        // and the isActive check avoids resuming a continuation that was already resumed.
        if (isFinishing && id != null) {
            BiometricRequests.pendingRequests.remove(id)?.apply {
                prompt?.cancelAuthentication()
                if (continuation.isActive) {
                    continuation.resumeWithException(CROSSxError.UserRejected)
                }
            }
        }
    }
}
