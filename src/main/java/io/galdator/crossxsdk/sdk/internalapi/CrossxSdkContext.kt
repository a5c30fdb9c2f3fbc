/*
 * Wires the SDK's runtime from injected ports and gives the app its wallet, signing and session
 * entry points. The constructor builds the token refresher, token manager, password manager,
 * session service and wallet module cache in dependency order, then loads persisted tokens before
 * returning. No-confirm signing and sending go through a lazily built WalletFacadeDelegate, while
 * the other wallet calls go through SdkInternalApi or straight to the per-call SDK from
 * walletModules.sdk. When a stored wallet password is not available, a Compose bottom sheet
 * is shown on the current activity and the call suspends until the sheet returns a value. Most
 * entry points call sessionTokenResolver.getAccessToken() before doing any work, and withdrawal
 * clears local session state only after the server call returns.
 */
package io.galdator.crossxsdk.sdk.internalapi

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.Composable
import io.galdator.crossxsdk.adapters.crypto.JwtCryptoAdapter
import io.galdator.crossxsdk.adapters.network.NetworkAdapter
import io.galdator.crossxsdk.adapters.oauth.ActivityProvider
import io.galdator.crossxsdk.adapters.oauth.LifecycleActivityProvider
import io.galdator.crossxsdk.adapters.oauth.OAuthAdapter
import io.galdator.crossxsdk.adapters.security.BiometricPasswordManager
import io.galdator.crossxsdk.core.ports.ClockPort
import io.galdator.crossxsdk.core.ports.CryptoProvider
import io.galdator.crossxsdk.core.ports.HttpTransport
import io.galdator.crossxsdk.core.ports.LogSink
import io.galdator.crossxsdk.core.ports.Logger
import io.galdator.crossxsdk.core.ports.OAuthPort
import io.galdator.crossxsdk.core.ports.StoragePort
import io.galdator.crossxsdk.core.ports.WalletProviderPort
import io.galdator.crossxsdk.core.services.SessionService
import io.galdator.crossxsdk.core.services.TokenManager
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.NetworkError
import io.galdator.crossxsdk.core.types.SDKConfig
import io.galdator.crossxsdk.core.types.SDKEnvironment
import io.galdator.crossxsdk.core.types.gateway.ChangePasswordResp
import io.galdator.crossxsdk.core.types.gateway.CreateWalletResp
import io.galdator.crossxsdk.core.types.gateway.GetMnemonicResp
import io.galdator.crossxsdk.core.types.gateway.GetPrivateKeyResp
import io.galdator.crossxsdk.core.types.gateway.GetShareCResp
import io.galdator.crossxsdk.core.types.gateway.RecoverWalletResp
import io.galdator.crossxsdk.core.types.gateway.SendTxResp
import io.galdator.crossxsdk.core.types.gateway.SignMessageResp
import io.galdator.crossxsdk.core.types.gateway.SignTxResp
import io.galdator.crossxsdk.core.types.gateway.SignTypedDataResp
import io.galdator.crossxsdk.core.types.gateway.UnsignedTx
import io.galdator.crossxsdk.core.types.gateway.WithdrawWalletResp
import io.galdator.crossxsdk.core.usecases.BiometricPreference
import io.galdator.crossxsdk.core.usecases.PasswordManager
import io.galdator.crossxsdk.core.usecases.PasswordStoreUseCase
import io.galdator.crossxsdk.core.usecases.WalletPasswordVerifier
import io.galdator.crossxsdk.core.utils.JsonConfig
import io.galdator.crossxsdk.core.utils.GatewayResponseParser
import io.galdator.crossxsdk.core.utils.ResourceMessages
import io.galdator.crossxsdk.core.utils.TimeFormatUtils
import io.galdator.crossxsdk.sdk.adapters.SystemClock
import io.galdator.crossxsdk.sdk.internal.TokenRefresher
import io.galdator.crossxsdk.sdk.internal.WalletFacadeDelegate
import io.galdator.crossxsdk.sdk.internal.WalletSdkCache
import io.galdator.crossxsdk.sdk.types.Eip712TypedData
import io.galdator.crossxsdk.sdk.types.TransactionReceipt
import io.galdator.crossxsdk.sdk.types.WalletUnsignedTransaction
import io.galdator.crossxsdk.sdk.ui.confirm.ConfirmDialogCoordinator
import io.galdator.crossxsdk.sdk.ui.signin.ComposeViewHelper
import io.galdator.crossxsdk.sdk.ui.signin.CreatePasswordDialog
import io.galdator.crossxsdk.sdk.ui.signin.DismissOnErrorHandler
import io.galdator.crossxsdk.sdk.ui.signin.PinValidationResult
import io.galdator.crossxsdk.sdk.ui.signin.ShowBottomSheetRunnable
import io.galdator.crossxsdk.sdk.ui.signin.VerifyPasswordDialogContent
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.JsonElement

/**
 * The core ports are constructor parameters so that create() can pass in Android adapters. Both
 * applicationContext and activityProvider are optional. Without a context, no biometric store is
 * built and ResourceMessages.appContext is never set.
 */
class CrossxSdkContext(
    val config: SDKConfig,
    internal val crypto: CryptoProvider,
    internal val storage: StoragePort,
    internal val network: HttpTransport,
    internal val oauth: OAuthPort,
    internal val walletProvider: WalletProviderPort,
    internal val time: ClockPort = SystemClock(),
    internal val hmacKey: String? = null,
    applicationContext: Context? = null,
    activityProvider: ActivityProvider? = null
) {

    /**
     * Falls back to LogSink.Default when the config has no logger.
     */
    internal val logger: Logger = config.logger ?: LogSink.Default
    /**
     * An explicit provider wins. Otherwise a provider is built only when the context is an
     * Application, so a plain Context gives null, and every prompt that needs currentActivity()
     * then throws or returns null.
     */
    internal val activityProvider: ActivityProvider? =
        activityProvider ?: (applicationContext as? Application)?.let { LifecycleActivityProvider(it) }
    internal val tokenRefreshService = TokenRefresher(network, storage, crypto)
    /**
     * The token manager refreshes only through this lambda, so every refresh goes through
     * TokenRefresher with the same network, storage and crypto.
     */
    internal val tokenStore = TokenManager(time = time, refresher = { refreshToken -> tokenRefreshService.refresh(refreshToken) })
    /**
     * These fields are assigned in init because each one depends on those built before it.
     */
    internal val walletPasswordManager: PasswordManager
    internal val sessionTokenResolver: SessionService
    internal val walletModules: WalletSdkCache
    /**
     * Starts at 1, so RPC ids run "1", "2", "3" and so on. AtomicLong keeps them unique across
     * concurrent callers.
     */
    private val rpcIdCounter = AtomicLong(1L)
    /**
     * Built on first use, after init has set walletModules, which the facade needs.
     */
    internal val walletFacade by lazy { createWalletFacade() }
    private val sdkInternalApi: SdkInternalApi

    /**
     * Order matters here. The password manager and the session service must exist before
     * WalletSdkCache, which takes both. sdkInternalApi comes after the cache, and token hydration
     * runs last so that tokenStore is ready.
     */
    init {
        val plainStore = PasswordStoreUseCase(storage)
        // The biometric store is built only when a context is available. Otherwise PasswordManager
        // gets a null secureStore.
        val secureProvider = applicationContext?.let {
            // Uses the resolved activityProvider field, not the raw constructor parameter.
            BiometricPasswordManager(it.applicationContext, storage, this.activityProvider)
        }
        val settings = BiometricPreference(storage)
        walletPasswordManager = PasswordManager(
            plainStore = plainStore,
            secureStore = secureProvider,
            settings = settings
        )
        sessionTokenResolver = SessionService(
            storage = storage,
            tokenStore = tokenStore,
            crypto = crypto,
            time = time
        )
        walletModules = WalletSdkCache(
            baseNetwork = network,
            storage = storage,
            sessionTokenResolver = sessionTokenResolver,
            tokenStore = tokenStore,
            projectId = config.projectId.trim(),
            appId = config.appId.trim(),
            appVersion = config.appVersion.trim(),
            hmacKey = hmacKey?.trim(),
            logger = logger,
            passwordManager = walletPasswordManager
        )
        sdkInternalApi = SdkInternalApi(
            useCasesProvider = { walletModules.sdk },
            sessionTokenResolver = sessionTokenResolver,
            resolveCurrentSub = ::getCurrentUserSub
        )
        // Sets a global, so the last context created decides which context ResourceMessages uses.
        applicationContext?.let { ResourceMessages.appContext = it.applicationContext }
        hydrateTokens()
    }

    // Loads the persisted access and refresh tokens into the token store.
    private fun hydrateTokens() {
        // A token stored as bytes is decoded and trimmed, and a blank value counts as missing.
        val access = storage.loadBytes("crossx_auth_token")
            ?.decodeToString()?.trim()?.takeIf { it.isNotEmpty() }
        val refresh = storage.loadBytes("crossx_refresh_token")
            ?.decodeToString()?.trim()?.takeIf { it.isNotEmpty() }
        // Both tokens are required. If only one is present, the tokens are not loaded and only a
        // log line records which ones exist.
        if (access != null && refresh != null) {
            // If the JWT cannot be decoded, the expiry becomes null, but the tokens are still
            // stored.
            val expMs = runCatching { crypto.decodeJwt(access).exp }.getOrNull()
            // runBlocking blocks the constructing thread until the token store holds the tokens.
            runBlocking {
                tokenStore.storeTokens(access, refresh, expMs)
            }
            logger.log("CROSSxSDK", "tokenStore hydrated from storage exp=${expMs ?: -1L}")
        } else {
            logger.log("CROSSxSDK", "tokenStore hydrate skipped accessPresent=${access != null} refreshPresent=${refresh != null}")
        }
    }

    /**
     * Web auth is cancelled first, then the in-memory tokens are cleared. The three password steps
     * share one runCatching, so if removing the plain password throws, clearing the secure store
     * and the biometric flag is skipped. Each storage key below has its own runCatching, so one
     * failed removal does not stop the others.
     */
    private suspend fun clearSession() {
        oauth.closeAuthFlow()
        tokenStore.clearTokens()
        runCatching {
            walletPasswordManager.plainStore.storage.removeValue("crossx_wallet_password")
            walletPasswordManager.secureStore?.clearStoredCredentials()
            walletPasswordManager.settings.setBiometricEnabled(false)
        }
        runCatching { storage.removeValue("crossx_auth_token") }
        runCatching { storage.removeValue("crossx_refresh_token") }
        runCatching { storage.removeValue("crossx_auth_session_verified") }
        runCatching { storage.removeValue("crossx_user_id") }
        runCatching { storage.removeValue("crossx_user_email") }
        runCatching { storage.removeValue("crossx_user_login_type") }
        runCatching { storage.removeValue("crossx_oauth_access_token") }
        runCatching { storage.removeValue("crossx_oauth_id_token") }
        runCatching { storage.removeValue("crossx_oauth_sub") }
        runCatching { storage.removeValue("crossx_oauth_state") }
    }

    /**
     * Tries the stored password first through resolveWalletPassword. Only UserRejected,
     * WalletPasswordRequired and AuthFailed fall back to the PIN sheet, and every other error is
     * rethrown.
     */
    private suspend fun requestWalletPassword(): String {
        sessionTokenResolver.getAccessToken()
        val sdk = walletModules.sdk
        return try {
            val verifier = sdk.verifyPassword
            WalletPasswordVerifier.verifyPassword(verifier.gateway, verifier.passwordManager)
        } catch (error: Throwable) {
            // Cancellation is rethrown first so that coroutine cancellation is never turned into a
            // PIN prompt.
            if (error is CancellationException) throw error
            if (
                error !is CROSSxError.UserRejected &&
                error !is CROSSxError.WalletPasswordRequired &&
                error !is CROSSxError.AuthFailed
            ) throw error

            // With no current activity, the caller gets the original error rather than a new one.
            val activity = activityProvider?.currentActivity() ?: throw error
            // The sheet calls this for each PIN entered. A successful server check returns null,
            // and any failure is mapped by walletPinValidationResult.
            val validate: suspend (String) -> PinValidationResult? = { pin ->
                try {
                    sdk.verifyPassword.checkPassword(pin)
                    null
                } catch (failure: Throwable) {
                    walletPinValidationResult(failure)
                }
            }
            // A dismissed sheet or a blank entry becomes UserRejected.
            showBottomSheet(activity) { complete -> VerifyPasswordDialogContent(validate).showVerifyPassword(complete) }?.trim()?.takeIf { it.isNotEmpty() }
                ?: throw CROSSxError.UserRejected
        }
    }

    /**
     * Unlike requestWalletPassword, this always shows the sheet and never uses a stored password.
     * It fails with AuthFailed when there is no activity.
     */
    private suspend fun promptWalletPin(): String {
        sessionTokenResolver.getAccessToken()
        val activity = activityProvider?.currentActivity()
            ?: throw CROSSxError.AuthFailed("Current activity is required for wallet PIN verification")
        val sdk = walletModules.sdk
        val validate: suspend (String) -> PinValidationResult? = { pin ->
            try {
                sdk.verifyPassword.checkPassword(pin)
                null
            } catch (failure: Throwable) {
                walletPinValidationResult(failure)
            }
        }
        return showBottomSheet(activity) { complete -> VerifyPasswordDialogContent(validate).showVerifyPassword(complete) }?.trim()?.takeIf { it.isNotEmpty() }
            ?: throw CROSSxError.UserRejected
    }

    /**
     * Returns null when there is no activity or the entry is blank, and migrate turns that null
     * into UserRejected.
     */
    private suspend fun promptCreatePassword(): String? {
        val activity = activityProvider?.currentActivity() ?: return null
        return showBottomSheet(activity) { complete -> CreatePasswordDialog(activity).showCreatePassword(complete) }?.trim()?.takeIf { it.isNotEmpty() }
    }

    // Shows the sheet on the main thread and suspends until it delivers a result.
    private suspend fun showBottomSheet(activity: Activity, content: @Composable (complete: (String?) -> Unit) -> Unit) =
        suspendCancellableCoroutine<String?> { continuation ->
            val sheetRef = AtomicReference<Dialog?>(null)
            val mainHandler = Handler(Looper.getMainLooper())
            continuation.invokeOnCancellation(DismissOnErrorHandler(mainHandler, sheetRef))
            mainHandler.post(ShowBottomSheetRunnable(activity, false, sheetRef, continuation, mainHandler, ComposeViewHelper.sheetContent(content)))
        }

    private fun createWalletFacade(): WalletFacadeDelegate = WalletFacadeDelegate(
        defaultBaseUrl = SDKEnvironment.current().walletBaseUrl,
        useCasesProvider = { walletModules.sdk },
        confirmShow = { activity, request -> ConfirmDialogCoordinator.show(activity, request) },
        confirmSendFlow = { activity, approve, waiting, send -> ConfirmDialogCoordinator.showSendFlow(activity, approve, waiting, send) },
        nextRpcId = { nextRpcId() },
        resolveCurrentSub = ::getCurrentUserSub
    )

    private fun nextRpcId(): String = "${rpcIdCounter.getAndIncrement()}"

    /**
     * Gets an access token first, then reads the stored user id. A missing or blank id fails with
     * AuthFailed.
     */
    private suspend fun getCurrentUserSub(): String {
        sessionTokenResolver.getAccessToken()
        val sub = storage.loadBytes("crossx_user_id")?.decodeToString()?.trim() ?: ""
        if (sub.isBlank()) {
            throw CROSSxError.AuthFailed("Provider sub is missing. Please sign in again.")
        }
        return sub
    }

    // Maps wallet PIN API error codes to PIN failures and builds the dialog's validation result.
    private fun walletPinValidationResult(throwable: Throwable): PinValidationResult? {
        var error = throwable
        if (error is NetworkError.ApiError) {
            val mapped: CROSSxError? = when (error.code) {
                -10027 -> GatewayResponseParser.parseMigrationPinFailure(error.raw)?.let { CROSSxError.MigrationPinFailed(it) }
                -10031 -> GatewayResponseParser.parsePasswordStatus(error.raw)?.let { CROSSxError.WalletPinFailed(it) }
                else -> null
            }
            if (mapped != null) {
                error = mapped
            }
        }
        // WalletPinFailed yields a message, its lock flag and its info. PasswordLocked with null
        // info is treated as locked. NetworkError and WalletPasswordRequired give no result (null).
        // Any other type, including a mapped MigrationPinFailed unless it matches a branch above,
        // is rethrown out of the validate lambda.
        return when (error) {
            is CROSSxError.WalletPinFailed ->
                PinValidationResult(walletPinFailureMessage(error), error.info.isLocked, error.info)
            is CROSSxError.PasswordLocked ->
                PinValidationResult(passwordLockedMessage(error), error.info?.isLocked ?: true, error.info)
            is NetworkError, is CROSSxError.WalletPasswordRequired -> null
            else -> throw error
        }
    }

    // No-confirm wrappers
    suspend fun signMessageNoConfirm(message: String, chainId: String, from: String? = null): SignMessageResp =
        walletFacade.signMessageWithPassword(message, chainId, from)

    suspend fun signTypedDataNoConfirm(typedDataJson: String, chainId: String, from: String? = null): SignTypedDataResp {
        // Malformed JSON throws while parsing, before the facade is ever called.
        val typedData = JsonConfig.json.decodeFromString(JsonElement.serializer(), typedDataJson)
        return walletFacade.signTypedDataWithPassword(typedData, chainId, from)
    }

    suspend fun signTypedDataNoConfirm(typedData: Eip712TypedData, chainId: String, from: String? = null): SignTypedDataResp =
        walletFacade.signTypedDataWithPassword(WalletFacadeDelegate.toEip712Json(typedData), chainId, from)

    /**
     * The off-chain variants sign with chainId "0".
     */
    suspend fun signTypedDataOffchainNoConfirm(typedDataJson: String, from: String? = null): SignTypedDataResp =
        signTypedDataNoConfirm(typedDataJson, "0", from)

    suspend fun signTypedDataOffchainNoConfirm(typedData: Eip712TypedData, from: String? = null): SignTypedDataResp =
        signTypedDataNoConfirm(typedData, "0", from)

    suspend fun signTransactionNoConfirm(unsignedTx: UnsignedTx, chainId: String): SignTxResp =
        walletFacade.signTransactionWithPassword(unsignedTx, chainId)

    suspend fun signTransactionNoConfirm(unsignedTx: WalletUnsignedTransaction, chainId: String): SignTxResp =
        walletFacade.signTransactionWithPassword(WalletFacadeDelegate.toUnsignedTx(unsignedTx, chainId), chainId)

    suspend fun sendTransactionNoConfirm(unsignedTx: UnsignedTx, chainId: String): SendTxResp =
        walletFacade.sendTransactionWithPassword(unsignedTx, chainId)

    suspend fun sendTransactionNoConfirm(unsignedTx: WalletUnsignedTransaction, chainId: String): SendTxResp =
        walletFacade.sendTransactionWithPassword(WalletFacadeDelegate.toUnsignedTx(unsignedTx, chainId), chainId)

    /**
     * The defaults are a 30000 ms timeout with polling every 1000 ms. The send step is passed as a
     * lambda so that sendAndAwaitReceipt decides when it runs.
     */
    suspend fun sendTransactionWithWaitForReceiptNoConfirm(
        unsignedTx: UnsignedTx,
        chainId: String,
        timeoutMs: Long = 30_000L,
        pollIntervalMs: Long = 1_000L
    ): TransactionReceipt {
        // The facade is read once so that the lambda and the call use the same instance.
        val facade = walletFacade
        return facade.sendAndAwaitReceipt(
            chainId = chainId,
            timeoutMs = timeoutMs,
            pollIntervalMs = pollIntervalMs,
            sendTransaction = { facade.sendTransactionWithPassword(unsignedTx, chainId) }
        )
    }

    suspend fun sendTransactionWithWaitForReceiptNoConfirm(
        unsignedTx: WalletUnsignedTransaction,
        chainId: String,
        timeoutMs: Long = 30_000L,
        pollIntervalMs: Long = 1_000L
    ): TransactionReceipt {
        val facade = walletFacade
        // The transaction is converted once, before the facade runs, and the lambda reuses that
        // result.
        val tx = WalletFacadeDelegate.toUnsignedTx(unsignedTx, chainId)
        return facade.sendAndAwaitReceipt(
            chainId = chainId,
            timeoutMs = timeoutMs,
            pollIntervalMs = pollIntervalMs,
            sendTransaction = { facade.sendTransactionWithPassword(tx, chainId) }
        )
    }

    suspend fun getMnemonic(): GetMnemonicResp {
        sessionTokenResolver.getAccessToken()
        val sdk = walletModules.sdk
        // The password is trimmed again, and an empty result fails with WalletPasswordRequired
        // before the gateway is called. getPrivateKey and getShareC below follow the same
        // sequence.
        val password = requestWalletPassword().trim().takeIf { it.isNotEmpty() }
            ?: throw CROSSxError.WalletPasswordRequired
        return sdk.getMnemonic.gateway.getMnemonic(password)
    }

    suspend fun getPrivateKey(index: Int): GetPrivateKeyResp {
        sessionTokenResolver.getAccessToken()
        val sdk = walletModules.sdk
        val password = requestWalletPassword().trim().takeIf { it.isNotEmpty() }
            ?: throw CROSSxError.WalletPasswordRequired
        // The index goes to the gateway unchecked.
        return sdk.getPrivateKey.gateway.getPrivateKey(password, index)
    }

    suspend fun getShareC(): GetShareCResp {
        sessionTokenResolver.getAccessToken()
        val sdk = walletModules.sdk
        val password = requestWalletPassword().trim().takeIf { it.isNotEmpty() }
            ?: throw CROSSxError.WalletPasswordRequired
        return sdk.getShareC.gateway.getShareC(password)
    }

    suspend fun recoverWallet(shareC: String): RecoverWalletResp = sdkInternalApi.recoverWallet(shareC)

    suspend fun changePassword(password: String, newPassword: String): ChangePasswordResp =
        sdkInternalApi.changePassword(password, newPassword)

    /**
     * Checks the password with the gateway without storing it; a rejected one throws
     * WalletPinFailed.
     */
    suspend fun verifyPassword(password: String): Boolean {
        sessionTokenResolver.getAccessToken()
        return walletModules.sdk.verifyPassword.checkPassword(password).second.valid == true
    }

    suspend fun migrate(recoveryPin: String): CreateWalletResp {
        // The new password comes from the create-password sheet, while recoveryPin is passed on as
        // given.
        val password = promptCreatePassword()?.trim()?.takeIf { it.isNotEmpty() }
            ?: throw CROSSxError.UserRejected
        return migrateWithPassword(recoveryPin, password)
    }

    /**
     * Lets internal callers supply the password and skip the sheet.
     */
    internal suspend fun migrateWithPassword(recoveryPin: String, password: String): CreateWalletResp =
        sdkInternalApi.createWallet(recoveryPin, password)

    /**
     * Asks for the PIN on every call. clearSession runs only if withdrawWallet returns, so a
     * failed withdrawal leaves tokens and stored credentials in place.
     */
    suspend fun withdrawWallet(confirmation: String = "I agree to delete my data"): WithdrawWalletResp {
        val password = promptWalletPin()
        val response = sdkInternalApi.withdrawWallet(confirmation, password)
        clearSession()
        return response
    }

    fun getAccessToken(): String? {
        // Reads the persisted token directly from storage, with no refresh and no use of the token
        // store. A blank value returns null.
        return storage.loadBytes("crossx_auth_token")?.decodeToString()?.trim()?.takeIf { it.isNotEmpty() }
    }

    private fun walletPinFailureMessage(error: CROSSxError.WalletPinFailed): String {
        val status = error.info
        // The branches are checked in order. For example, info with permanent false,
        // remainingAttempts 2 and lockExpiresAt greater than 0 gives "Incorrect PIN. 2 attempt(s)
        // remaining." and the lock time is not shown.
        return when {
            status.permanent -> "Too many incorrect attempts. PIN verification is locked."
            status.remainingAttempts > 0 -> "Incorrect PIN. ${status.remainingAttempts} attempt(s) remaining."
            status.lockExpiresAt > 0 -> TimeFormatUtils.formatLockMessage(status.lockExpiresAt)
            else -> error.message?.takeIf { it.isNotBlank() } ?: "Incorrect PIN"
        }
    }

    private fun passwordLockedMessage(error: CROSSxError.PasswordLocked): String {
        val status = error.info
        // Same order as walletPinFailureMessage, except that null info skips straight to the error
        // message or "Incorrect PIN".
        return when {
            status?.permanent == true -> "Too many incorrect attempts. PIN verification is locked."
            status != null && status.remainingAttempts > 0 -> "Incorrect PIN. ${status.remainingAttempts} attempt(s) remaining."
            (status?.lockExpiresAt ?: 0L) > 0L -> TimeFormatUtils.formatLockMessage(status?.lockExpiresAt ?: 0L)
            else -> error.message?.takeIf { it.isNotBlank() } ?: "Incorrect PIN"
        }
    }

    companion object {
        /**
         * Builds the default Android adapters. Since application is always an Application, a
         * LifecycleActivityProvider is made when none is passed in. The same provider goes to
         * OAuthAdapter and to the context, so sign-in and the PIN sheets see the same current
         * activity.
         */
        fun create(
            application: Application,
            config: SDKConfig,
            time: ClockPort = SystemClock(),
            hmacKey: String? = null,
            activityProvider: ActivityProvider? = null
        ): CrossxSdkContext {
            // The logger is resolved here too, because the adapters below are built before the
            // constructor runs.
            val logger = config.logger ?: LogSink.Default
            val provider = activityProvider ?: LifecycleActivityProvider(application)
            // The SDK's own wallet provider runs on the facade of the context built here.
            lateinit var context: CrossxSdkContext
            context = CrossxSdkContext(
                config = config,
                crypto = JwtCryptoAdapter(),
                storage = SecureStorageFactory.createSecureStorage(application, logger),
                network = NetworkAdapter(logger = logger),
                oauth = OAuthAdapter(activityProvider = provider, context = application.applicationContext, logger = logger),
                walletProvider = InternalCorePortAdapter { context.walletFacade },
                time = time,
                hmacKey = hmacKey,
                applicationContext = application.applicationContext,
                activityProvider = provider
            )
            return context
        }
    }
}
