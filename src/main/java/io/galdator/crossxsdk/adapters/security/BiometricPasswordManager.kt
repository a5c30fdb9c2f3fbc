/*
 * Keeps the wallet password encrypted with an AES-GCM key in the Android Keystore, and that key
 * can only be used after strong biometric authentication. Saving and unlocking both build a
 * Cipher, wrap it in a CryptoObject for runBiometricPrompt, and use it only inside the success
 * callback once the prompt has authenticated it. The stored payload is the 12-byte IV followed by
 * the ciphertext and tag, so decryption splits it at GCM_IV_LENGTH. The prompt is shown on the
 * current FragmentActivity when one is usable; otherwise the request is parked in
 * BiometricRequests and a host activity is launched, and either path resumes the same suspended
 * coroutine.
 */
package io.galdator.crossxsdk.adapters.security

import android.content.Context
import android.content.Intent
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.adapters.oauth.ActivityProvider
import io.galdator.crossxsdk.core.ports.StoragePort
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.utils.ResourceMessages
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * applicationContext supplies the package name for key aliases and launches the host activity;
 * when activityProvider is null, every prompt goes through the host activity.
 */
internal class BiometricPasswordManager(
    val applicationContext: Context,
    val storage: StoragePort,
    private val activityProvider: ActivityProvider?
) {
    /**
     * Attempts to unlock the wallet password using biometrics.
     */
    suspend fun unlockWithBiometric(): String? {
        // With no stored ciphertext nothing was enrolled, so the caller gets null and no prompt is
        // shown.
        val encrypted = storage.loadBytes(BIOMETRIC_CIPHER_KEY) ?: return null
        // Availability is checked before touching the keystore, so a device without usable strong
        // biometrics fails with AuthFailed rather than a keystore error.
        if (BiometricManager.from(applicationContext).canAuthenticate(BIOMETRIC_AUTHENTICATORS) !=
            BiometricManager.BIOMETRIC_SUCCESS
        ) {
            throw CROSSxError.AuthFailed(
                ResourceMessages.formatMessage(R.string.crossx_biometric_unavailable)
            )
        }
        // The key was created with setInvalidatedByBiometricEnrollment(true), so after an
        // enrollment change cipher init throws KeyPermanentlyInvalidatedException, which is
        // reported as BiometricInvalidated.
        val cipher = try {
            createDecryptCipher(encrypted)
        } catch (_: KeyPermanentlyInvalidatedException) {
            throw CROSSxError.BiometricInvalidated(
                ResourceMessages.formatMessage(R.string.crossx_biometric_key_invalidated)
            )
        }
        // doFinal must run inside the success callback because the key needs authentication for
        // each use; the cipher from the result is preferred, with the original as fallback.
        return runBiometricPrompt(BiometricPrompt.CryptoObject(cipher)) { result ->
            val secureCipher = result.cryptoObject?.cipher ?: cipher
            // The IV was already taken from the first 12 bytes, so only the rest is decrypted;
            // e.g. a 40-byte payload decrypts bytes 12..39, which is 24 bytes of ciphertext plus
            // tag and gives a 12-byte password.
            val decrypted = secureCipher.doFinal(encrypted.copyOfRange(GCM_IV_LENGTH, encrypted.size))
            // A password that decodes to blank text is treated as absent and returned as null.
            decrypted.decodeToString().trim().ifEmpty { null }
        }
    }

    /**
     * Enables biometric access and stores the password encrypted behind a biometric-protected key.
     */
    suspend fun enableBiometric(password: String) {
        // Whitespace is trimmed to match the trim applied on unlock, and a blank password returns
        // without doing anything.
        val normalized = password.trim()
        if (normalized.isEmpty()) return
        // Strong biometrics must be available now; otherwise AuthFailed is thrown before any
        // stored data is touched.
        val mode = BiometricMode.StrongCrypto.takeIf {
            BiometricManager.from(applicationContext).canAuthenticate(BIOMETRIC_AUTHENTICATORS) ==
                BiometricManager.BIOMETRIC_SUCCESS
        } ?: throw CROSSxError.AuthFailed(
            ResourceMessages.formatMessage(R.string.crossx_biometric_unavailable)
        )
        // The old ciphertext, the mode marker and both keystore keys are removed first, so
        // saveWithBiometric generates a fresh key under the current enrollment.
        clearStoredCredentials()
        if (mode == BiometricMode.StrongCrypto) {
            saveWithBiometric(normalized)
            return
        }
        throw CROSSxError.AuthFailed(ResourceMessages.formatMessage(R.string.crossx_biometric_unavailable))
    }

    /**
     * Presents the biometric prompt and returns a saver bound to the authenticated cipher.
     */
    suspend fun authorizeUseCase(): CipherPasswordSaver {
        // The encrypt key is bound to the cipher before prompting, and the returned
        // CipherPasswordSaver receives this manager and the authenticated cipher.
        val cipher = createEncryptCipher()
        return runBiometricPrompt(BiometricPrompt.CryptoObject(cipher)) { result ->
            val secureCipher = result.cryptoObject?.cipher ?: cipher
            CipherPasswordSaver(
                vault = this,
                cipher = secureCipher
            )
        }
    }

    /**
     * Clears all stored biometric password material.
     */
    fun clearStoredCredentials() {
        // Each removal has its own runCatching, so a failure on one entry does not stop the others
        // from being cleared.
        runCatching { storage.removeValue(BIOMETRIC_CIPHER_KEY) }
        runCatching { storage.removeValue(BIOMETRIC_WEAK_CIPHER_KEY) }
        runCatching { storage.removeValue(BIOMETRIC_MODE_KEY) }
        runCatching {
            // The Android Keystore must be loaded with load(null) before entries can be deleted.
            val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }
            keyStore.deleteEntry(strongKeyAlias())
            keyStore.deleteEntry(weakKeyAlias())
        }
    }

    /**
     * Unlocks the stored password using the currently configured biometric mode.
     */
    suspend fun unlockByStoredMode(): String? {
        // The mode marker is trimmed and compared case-insensitively. If it is missing or unknown,
        // existing ciphertext selects StrongCrypto; otherwise there is nothing to unlock.
        val stored = storage.loadBytes(BIOMETRIC_MODE_KEY)?.decodeToString()
        val mode = BiometricMode.entries.firstOrNull {
            it.storageValue.equals(stored?.trim(), ignoreCase = true)
        } ?: if (storage.exists(BIOMETRIC_CIPHER_KEY)) {
            BiometricMode.StrongCrypto
        } else {
            null
        }
        return when (mode) {
            BiometricMode.StrongCrypto -> unlockWithBiometric()
            // WeakCrypto material is never decrypted: its ciphertext, the mode marker and its key
            // are deleted and null is returned.
            BiometricMode.WeakCrypto -> {
                runCatching { storage.removeValue(BIOMETRIC_WEAK_CIPHER_KEY) }
                runCatching { storage.removeValue(BIOMETRIC_MODE_KEY) }
                runCatching {
                    KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }.deleteEntry(weakKeyAlias())
                }
                null
            }
            null -> null
        }
    }

    suspend fun saveWithBiometric(password: String) {
        // The storage writes run in the prompt callback because the key cannot encrypt until the
        // user authenticates.
        val cipher = createEncryptCipher()
        runBiometricPrompt(BiometricPrompt.CryptoObject(cipher)) { result ->
            val secureCipher = result.cryptoObject?.cipher ?: cipher
            val encrypted = secureCipher.doFinal(password.encodeToByteArray())
            // The IV chosen during encryption is prepended so unlock can read it back, e.g. 12 IV
            // bytes + 12 password bytes + 16 tag bytes = 40 bytes.
            val payload = secureCipher.iv + encrypted
            storage.storeBytes(payload, BIOMETRIC_CIPHER_KEY)
            // Weak-mode ciphertext is dropped and the mode marker is written, so
            // unlockByStoredMode takes the strong path.
            storage.removeValue(BIOMETRIC_WEAK_CIPHER_KEY)
            storage.storeBytes("strong_crypto".encodeToByteArray(), BIOMETRIC_MODE_KEY)
        }
    }

    fun createEncryptCipher(): Cipher {
        val cipher = Cipher.getInstance(AES_GCM_NO_PADDING)
        val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE).also { it.load(null) }
        // An existing key under the strong alias is reused; only when none exists is a 256-bit
        // AES-GCM key generated inside the keystore.
        val secretKey = (keyStore.getEntry(strongKeyAlias(), null) as? KeyStore.SecretKeyEntry)?.secretKey
            ?: KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE).apply {
                init(
                    KeyGenParameterSpec.Builder(
                        strongKeyAlias(),
                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                    ).apply {
                        setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        setKeySize(256)
                        // Each use needs fresh authentication: timeout 0 with
                        // AUTH_BIOMETRIC_STRONG on API 30 and later, or validity -1 on older
                        // releases, both binding the key to per-operation CryptoObject use.
                        setUserAuthenticationRequired(true)
                        setInvalidatedByBiometricEnrollment(true)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            setUserAuthenticationParameters(
                                0,
                                KeyProperties.AUTH_BIOMETRIC_STRONG
                            )
                        } else {
                            @Suppress("DEPRECATION")
                            setUserAuthenticationValidityDurationSeconds(-1)
                        }
                    }.build()
                )
            }.generateKey()
        // Initialising in ENCRYPT_MODE without parameters lets the cipher choose the IV, which is
        // later read through cipher.iv.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        return cipher
    }

    fun createDecryptCipher(payload: ByteArray): Cipher {
        // A payload no longer than the IV holds no ciphertext, so it is rejected before any
        // keystore access.
        if (payload.size <= GCM_IV_LENGTH) {
            throw IllegalArgumentException("Encrypted payload is invalid")
        }
        val iv = payload.copyOfRange(0, GCM_IV_LENGTH)
        val cipher = Cipher.getInstance(AES_GCM_NO_PADDING)
        val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE).also { it.load(null) }
        // A missing key means the ciphertext can never be decrypted, and this is reported as
        // AuthFailed.
        val secretKey = (keyStore.getEntry(strongKeyAlias(), null) as? KeyStore.SecretKeyEntry)?.secretKey
            ?: throw CROSSxError.AuthFailed(
                ResourceMessages.formatMessage(R.string.crossx_biometric_unavailable)
            )
        // The stored IV and a 128-bit tag length rebuild the GCM parameters needed for decryption.
        cipher.init(
            Cipher.DECRYPT_MODE,
            secretKey,
            GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv)
        )
        return cipher
    }

    /**
     * The package name is part of the alias, so each app gets its own keys.
     */
    fun strongKeyAlias(): String = "crossx.wallet.password.biometric." + applicationContext.packageName + ".strong"

    fun weakKeyAlias(): String = "crossx.wallet.password.biometric." + applicationContext.packageName + ".weak"

    /**
     * Both paths store onSuccess with an erased return type, so the value arrives as Any? from
     * whichever path resumes the continuation and is cast back to T.
     */
    suspend fun <T> runBiometricPrompt(
        crypto: BiometricPrompt.CryptoObject,
        onSuccess: (BiometricPrompt.AuthenticationResult) -> T
    ): T {
        val result = suspendCancellableCoroutine<Any?> { continuation ->
            val activity = activityProvider?.currentActivity()
            // The in-place prompt needs a FragmentActivity that is still alive; any other case
            // uses the host activity.
            if (activity is FragmentActivity && !activity.isFinishing && !activity.isDestroyed) {
                authenticatePrompt(activity, crypto, onSuccess, continuation)
            } else {
                // Use trampoline activity
                val requestId = BiometricRequests.requestCodeCounter.getAndIncrement()
                BiometricRequests.pendingRequests[requestId] =
                    BiometricPromptRequest(
                        crypto,
                        continuation,
                        onSuccess
                    )
                
                // Cancelling the coroutine removes the parked request so it does not remain in the
                // shared map.
                continuation.invokeOnCancellation { 
                    BiometricRequests.pendingRequests.remove(requestId)
                }
                
                val intent = Intent(applicationContext, BiometricPromptHostActivity::class.java).apply {
                    putExtra("crossx.biometric.request_id", requestId)
                    // NEW_TASK is required because the activity is started from the application
                    // context rather than an activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                }
                // If the launch fails, the request is removed and its still-active continuation is
                // resumed with the exception, so the caller does not stay suspended.
                runCatching { applicationContext.startActivity(intent) }
                    .onFailure { exception ->
                        BiometricRequests.pendingRequests.remove(requestId)?.let { request ->
                            if (request.continuation.isActive) request.continuation.resumeWithException(exception)
                        }
                    }
            }
        }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    private companion object {
        private const val BIOMETRIC_AUTHENTICATORS =
            BiometricManager.Authenticators.BIOMETRIC_STRONG

        /**
         * Storage keys for the strong ciphertext payload, the weak-mode ciphertext and the mode
         * marker.
         */
        private const val BIOMETRIC_CIPHER_KEY = "crossx_wallet_password_biometric_ciphertext"
        private const val BIOMETRIC_WEAK_CIPHER_KEY = "crossx_wallet_password_biometric_weak_ciphertext"
        private const val BIOMETRIC_MODE_KEY = "crossx_wallet_password_biometric_mode"

        private const val ANDROID_KEY_STORE = "AndroidKeyStore"
        private const val AES_GCM_NO_PADDING = "AES/GCM/NoPadding"
        /**
         * The IV is 12 bytes and the tag is 128 bits (16 bytes), so a payload is IV + ciphertext +
         * 16 tag bytes.
         */
        private const val GCM_IV_LENGTH = 12
        private const val GCM_TAG_LENGTH_BITS = 128

        private fun authenticatePrompt(
            activity: FragmentActivity,
            crypto: BiometricPrompt.CryptoObject,
            onSuccess: (BiometricPrompt.AuthenticationResult) -> Any?,
            continuation: CancellableContinuation<Any?>
        ) {
            // Any exception while building or starting the prompt resumes the continuation with
            // that exception, but only if the continuation is still active.
            runCatching {
                val executor = ContextCompat.getMainExecutor(activity)
                val prompt = BiometricPrompt(
                    activity,
                    executor,
                    BiometricAuthCallback(continuation, onSuccess)
                )
                val info = BiometricPrompt.PromptInfo.Builder()
                    .setTitle(
                        ResourceMessages.formatMessage(R.string.crossx_biometric_prompt_title)
                    )
                    .setSubtitle(
                        ResourceMessages.formatMessage(R.string.crossx_biometric_prompt_subtitle)
                    )
                    .setAllowedAuthenticators(BIOMETRIC_AUTHENTICATORS)
                    .setNegativeButtonText(
                        ResourceMessages.formatMessage(R.string.crossx_common_cancel)
                    )
                    .build()
                prompt.authenticate(info, crypto)
                // Cancelling the coroutine dismisses the prompt that is on screen.
                continuation.invokeOnCancellation { prompt.cancelAuthentication() }
            }.onFailure { exception ->
                if (continuation.isActive) continuation.resumeWithException(exception)
            }
        }
    }
}
