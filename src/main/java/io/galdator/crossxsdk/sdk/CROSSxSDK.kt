/*
 * Gives Android hosts a single object for OAuth and id-token sign-in, session restore and refresh,
 * wallet creation, signing with native confirmation dialogs, and a JSON-RPC bridge. Each
 * constructor builds a CrossxSdkContext. From that context the class builds its sign-in, session
 * and transaction use cases, plus a WalletFacadeDelegate, created on first use, that runs every
 * wallet operation. Every public call runs its work in runCatching and rethrows through mapError,
 * so hosts see mapped CROSSx errors while coroutine cancellation passes through unchanged. PIN and
 * password prompts open on the current Activity taken from the OAuth adapter. Stored credentials
 * are read as trimmed text from the encrypted preference store.
 */
package io.galdator.crossxsdk.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.annotation.RestrictTo
import androidx.biometric.BiometricManager
import io.galdator.crossxsdk.adapters.oauth.OAuthAdapter
import io.galdator.crossxsdk.adapters.security.BiometricMode
import io.galdator.crossxsdk.core.ports.ClockPort
import io.galdator.crossxsdk.core.ports.CryptoProvider
import io.galdator.crossxsdk.core.ports.HttpTransport
import io.galdator.crossxsdk.core.ports.OAuthPort
import io.galdator.crossxsdk.core.ports.StoragePort
import io.galdator.crossxsdk.core.ports.WalletProviderPort
import io.galdator.crossxsdk.core.types.AuthResult
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.NetworkError
import io.galdator.crossxsdk.core.types.SDKConfig
import io.galdator.crossxsdk.core.types.SDKSignInProvider
import io.galdator.crossxsdk.core.types.SDKThemeMode
import io.galdator.crossxsdk.core.types.SDKThemeTokens
import io.galdator.crossxsdk.core.types.SDKUserInfo
import io.galdator.crossxsdk.core.types.SDKUserInfoData
import io.galdator.crossxsdk.core.types.SignatureResult
import io.galdator.crossxsdk.core.types.TransactionParams
import io.galdator.crossxsdk.core.types.TransactionResult
import io.galdator.crossxsdk.core.types.gateway.AddressNameEntry
import io.galdator.crossxsdk.core.types.gateway.CreateWalletResp
import io.galdator.crossxsdk.core.types.gateway.GetAddressResp
import io.galdator.crossxsdk.core.types.gateway.GetAddressesResp
import io.galdator.crossxsdk.core.types.gateway.JsonRpcRequest as GatewayJsonRpcRequest
import io.galdator.crossxsdk.core.types.gateway.JsonRpcResponse
import io.galdator.crossxsdk.core.types.gateway.SendTxResp
import io.galdator.crossxsdk.core.types.gateway.SignMessageResp
import io.galdator.crossxsdk.core.types.gateway.SignTxResp
import io.galdator.crossxsdk.core.types.gateway.SignTypedDataResp
import io.galdator.crossxsdk.core.types.gateway.UnsignedTx
import io.galdator.crossxsdk.core.types.gateway.WalletCheckResp
import io.galdator.crossxsdk.core.usecases.AuthUseCase
import io.galdator.crossxsdk.core.usecases.JwtSignInUseCase
import io.galdator.crossxsdk.core.usecases.OAuthSignInUseCase
import io.galdator.crossxsdk.core.usecases.SendTransactionUseCase
import io.galdator.crossxsdk.core.usecases.SignMessageUseCase
import io.galdator.crossxsdk.core.usecases.SignOutUseCase
import io.galdator.crossxsdk.core.utils.JwtUtils
import io.galdator.crossxsdk.core.utils.JsonConfig
import io.galdator.crossxsdk.sdk.adapters.SystemClock
import io.galdator.crossxsdk.sdk.internal.ErrorMapper
import io.galdator.crossxsdk.sdk.internal.SessionFacade
import io.galdator.crossxsdk.sdk.internal.WalletFacadeDelegate
import io.galdator.crossxsdk.sdk.internalapi.CrossxSdkContext
import io.galdator.crossxsdk.sdk.types.Eip712TypedData
import io.galdator.crossxsdk.sdk.types.JsonRpcRequest
import io.galdator.crossxsdk.sdk.types.SelectedWallet
import io.galdator.crossxsdk.sdk.types.TransactionReceipt
import io.galdator.crossxsdk.sdk.types.WalletUnsignedTransaction
import io.galdator.crossxsdk.sdk.ui.signin.MigrationChoice
import io.galdator.crossxsdk.sdk.ui.signin.showExistingWalletPasswordDialog
import io.galdator.crossxsdk.sdk.ui.signin.showMigrationChoiceDialog
import io.galdator.crossxsdk.sdk.ui.signin.showMigrationPinDialog
import io.galdator.crossxsdk.sdk.ui.signin.showNewWalletPasswordDialog
import io.galdator.crossxsdk.sdk.ui.theme.DarkColors
import io.galdator.crossxsdk.sdk.ui.theme.LightColors
import io.galdator.crossxsdk.sdk.ui.theme.SDKColorPalette
import io.galdator.crossxsdk.sdk.ui.theme.ThemeState
import java.util.concurrent.CancellationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * CROSSxSdk: Android Primary SDK Facade.
 */
class CROSSxSDK private constructor(
    /** Internal construction context containing the assembled graph. */
    private val context: CrossxSdkContext,
) {
    /**
     * fromContext is the only outside path to the private primary constructor; the two public
     * secondary constructors build the context themselves and then delegate to it.
     */
    companion object {
        /** Creates the SDK from an assembled [CrossxSdkContext]. */
        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
        fun fromContext(context: CrossxSdkContext): CROSSxSDK {
            // No checks happen here; every field below is initialized from the given context while
            // the instance is constructed.
            return CROSSxSDK(context)
        }
    }

    /** SDK protocol configuration. */
    val config: SDKConfig = context.config
    /** Local credential storage (internal). */
    private val storage = context.storage

    /** OAuth adapter. */
    private val oauth = context.oauth
    /**
     * Renews tokens from a stored refresh token; only refreshToken uses it, and that method writes
     * the result back through tokenStore.
     */
    private val tokenRefreshService = context.tokenRefreshService
    /**
     * The JWT sign-in, OAuth sign-in, sign-in-again and sign-out use cases all share this token
     * store, so tokens written by one flow are visible to the others.
     */
    private val tokenStore = context.tokenStore
    /**
     * Supplies verified token payloads and access tokens to the session use cases, getUserInfo and
     * getCurrentUserSub.
     */
    private val sessionTokenResolver = context.sessionTokenResolver
    /**
     * The use cases are read through walletModules.sdk each time they are needed, rather than
     * holding one captured copy.
     */
    private val walletModules = context.walletModules

    /**
     * Handles sign-in with a host-supplied id token; it writes to the shared tokenStore and never
     * goes through the OAuth adapter.
     */
    private val signInUseCase = JwtSignInUseCase(
        context.crypto,
        context.storage,
        context.network,
        tokenStore,
        context.time,
        context.logger
    )

    /**
     * Backs the session-based signMessage(message, networkId) overload, which signs through the
     * context's wallet provider.
     */
    private val signMessageUseCase = SignMessageUseCase(
        sessionTokenResolver,
        context.walletProvider
    )

    /**
     * Backs the session-based sendTransaction(params) overload, which skips the native
     * confirmation dialogs that the Activity-taking overloads show.
     */
    private val sendTransactionUseCase = SendTransactionUseCase(
        sessionTokenResolver,
        context.walletProvider
    )

    /**
     * OAuth sign-in, sign-in-again and sign-out all run through this holder, and isLoggedIn,
     * ensureLoggedIn and initialize query it, so they all see the same signed-in state. The
     * sign-out use case also receives the wallet password manager, so signing out reaches local
     * wallet password state too.
     */
    private val sessionFacade = SessionFacade(
        signInUseCase = OAuthSignInUseCase(
            crypto = context.crypto,
            storage = context.storage,
            network = context.network,
            oauth = oauth,
            walletProvider = context.walletProvider,
            tokenStore = tokenStore,
            time = context.time,
            config = config,
            logger = context.logger,
        ),
        signInAgainUseCase = AuthUseCase(
            crypto = context.crypto,
            storage = context.storage,
            network = context.network,
            oauth = oauth,
            walletProvider = context.walletProvider,
            tokenStore = tokenStore,
            time = context.time,
            config = config,
            logger = context.logger,
        ),
        signOutUseCase = SignOutUseCase(
            storage = context.storage,
            oauth = oauth,
            tokenStore = tokenStore,
            passwordManager = context.walletPasswordManager,
        ),
        storage = context.storage,
        crypto = context.crypto,
        time = context.time,
    )

    /**
     * The context's wallet facade, built on the first wallet call with the confirmation dialogs of
     * ConfirmDialogCoordinator.
     */
    private val walletFacade: WalletFacadeDelegate
        get() = context.walletFacade

    /**
     * Invoked when a call fails because the biometric key was invalidated (see mapError).
     */
    var onBiometricInvalidatedNotice: (() -> Unit)? = null

    /**
     * Local constructor: builds context from host-provided parameters.
     */
    constructor(
        config: SDKConfig,
        crypto: CryptoProvider,
        storage: StoragePort,
        network: HttpTransport,
        oauth: OAuthPort,
        walletProvider: WalletProviderPort,
        time: ClockPort = SystemClock(),
        applicationContext: Context? = null,
    ) : this(
        context = CrossxSdkContext(
            config = config,
            crypto = crypto,
            storage = storage,
            network = network,
            oauth = oauth,
            walletProvider = walletProvider,
            time = time,
            applicationContext = applicationContext,
        )
    )

    /**
     * Android convenience constructor: builds the context from [application].
     */
    constructor(
        application: Application,
        config: SDKConfig,
        time: ClockPort = SystemClock(),
    ) : this(context = CrossxSdkContext.create(application, config, time))

    /**
     * Forward OAuth callback URL to adapter.
     * @return `true` if the URL was handled.
     */
    fun handleUrl(url: String): Boolean {
        // Unlike the other public calls, this one is not routed through mapError.
        return oauth.handleCallbackUrl(url)
    }

    /**
     * Applies [themeMode] and [themeTokens] to the shared Compose color palettes.
     * Omit the arguments to re-apply the current [SDKConfig] values.
     */
    fun applyTheme(
        themeMode: SDKThemeMode = config.theme,
        themeTokens: SDKThemeTokens = config.themeTokens,
    ) {
        // The values go into the shared ThemeState, so they affect every SDK screen; initialize
        // calls this with the config defaults before restoring the session.
        ThemeState.themeMode = themeMode
        // Both palettes take the slots ThemeState starts with; Error also fills secondary and
        // Divider both subtle slots. The token overrides are applied on top.
        ThemeState.lightPalette =
            SDKColorPalette(
                primary = LightColors.Primary,
                secondary = LightColors.Error,
                onPrimary = LightColors.onPrimary,
                error = LightColors.Error,
                borderDefault = LightColors.Border,
                borderSubtle = LightColors.Divider,
                textIconPrimary = LightColors.TextPrimary,
                textIconSecondary = LightColors.TextSecondary,
                textIconTertiary = LightColors.textIconTertiary,
                surfaceDefault = LightColors.Surface,
                surfaceSubtle = LightColors.Divider,
                bg = LightColors.Background,
            ).applyOverrides(themeTokens.light)
        // The same slots filled with the dark colors, followed by the dark token overrides.
        ThemeState.darkPalette =
            SDKColorPalette(
                primary = DarkColors.Primary,
                secondary = DarkColors.Error,
                onPrimary = DarkColors.onPrimary,
                error = DarkColors.Error,
                borderDefault = DarkColors.Border,
                borderSubtle = DarkColors.Divider,
                textIconPrimary = DarkColors.TextPrimary,
                textIconSecondary = DarkColors.TextSecondary,
                textIconTertiary = DarkColors.textIconTertiary,
                surfaceDefault = DarkColors.Surface,
                surfaceSubtle = DarkColors.Divider,
                bg = DarkColors.Background,
            ).applyOverrides(themeTokens.dark)
    }

    // --- Local Password Management (Wallet Password) ---

    /** Whether this device can use strong biometric keys for local wallet password storage. */
    fun canUseBiometric(): Boolean {
        // When there is no secure store, the non-local return leaves the inline runCatching and
        // the whole function with false, and no biometric query is made.
        return runCatching {
            val store = context.walletPasswordManager.secureStore ?: return false
            // Only BIOMETRIC_STRONG is checked, so a device with weak biometrics or only a device
            // credential reports false.
            val canAuthenticate = BiometricManager.from(store.applicationContext)
                .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
            // The BiometricMode value is only a marker: the fold below turns non-null into true
            // and null into false. Any exception from BiometricManager is mapped and thrown
            // instead of being reported as false.
            if (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS) {
                BiometricMode.StrongCrypto
            } else {
                null
            }
        }.fold(onSuccess = { it != null }, onFailure = { throw mapError(it) })
    }

    /** Whether the user has enabled biometric-protected wallet password. */
    fun isBiometricEnabled(): Boolean =
        runCatching { context.walletPasswordManager.isBiometricEnabled }
            .getOrElse { throw mapError(it) }

    /** Persist biometric preference. */
    suspend fun setBiometricEnabled(enabled: Boolean) {
        // If enabling needs the existing wallet password, it is asked through the same dialog
        // helper used elsewhere (null when there is no current Activity), checked and saved first.
        runCatching {
            val passwordManager = context.walletPasswordManager
            try {
                passwordManager.setBiometricEnabled(enabled)
            } catch (e: CROSSxError.WalletPasswordRequired) {
                resolveExistingWalletPasswordForCurrentActivity { password ->
                    walletModules.sdk.verifyPassword.verifyPassword(password).valid == true
                } ?: throw e
                passwordManager.setBiometricEnabled(enabled)
            }
        }.getOrElse { throw mapError(it) }
    }

    // --- Authentication ---

    /**
     * Initializes the SDK from cached session credentials.
     */
    suspend fun initialize(): AuthResult? {
        // Ensure theme is applied when SDK is initialized.
        applyTheme()
        // Returns null when there is no cached session to restore; failures during restore are
        // mapped and thrown.
        return runCatching { sessionFacade.restoreSession() }
            .getOrElse { throw mapError(it) }
    }

    /**
     * Start OAuth login with [provider].
     */
    suspend fun signIn(provider: SDKSignInProvider = SDKSignInProvider.All): AuthResult =
        runCatching { signInFromOAuthInternal(provider = provider, automaticMigration = false) }
            .getOrElse { throw mapError(it) }

    /**
     * Signs in again through the sign-in-again use case.
     */
    suspend fun signInAgain(): AuthResult =
        runCatching { sessionFacade.signInAgain() }
            .getOrElse { throw mapError(it) }

    /**
     * Start OAuth login and then create the wallet (prompting for PIN or password when needed).
     */
    suspend fun signInWithCreate(provider: SDKSignInProvider = SDKSignInProvider.All): AuthResult =
        runCatching { signInFromOAuthInternal(provider = provider, automaticMigration = true) }
            .getOrElse { throw mapError(it) }

    /**
     * Sign in with a pre-obtained id_token (host owns OAuth completely).
     *
     * @param idToken The OAuth id_token obtained by the host.
     * @param providerSub Optional user identifier from the OAuth provider.
     * @param provider Optional sign-in provider name ("google", "twitter", etc.).
     * @return AuthResult with walletAddress and similar fields.
     */
    suspend fun signInWithJWT(
        idToken: String,
        providerSub: String? = null,
        provider: String? = null,
    ): AuthResult =
        runCatching { signInUseCase.signInWithIdToken(idToken, providerSub, provider) }
            .getOrElse { throw mapError(it) }

    /** Sign out and clear local wallet state. */
    suspend fun signOut() {
        // Runs the session facade's sign-out use case, which receives the storage, OAuth adapter,
        // token store and wallet password manager.
        runCatching { sessionFacade.signOut() }.getOrElse { throw mapError(it) }
    }

    /**
     * Refreshes tokens using the locally stored refresh token.
     *
     * @return The new access token.
     */
    suspend fun refreshToken(): String {
        // A missing or blank stored refresh token fails with NotAuthenticated before any refresh
        // request is made.
        return runCatching {
            val refreshToken = readText("crossx_refresh_token") ?: throw CROSSxError.NotAuthenticated
            val result = tokenRefreshService.refresh(refreshToken)
            // If the response omits or blanks the new refresh token, the old one is kept. For
            // example, a response refreshToken of "  " trims to empty, so the current value is
            // stored again.
            val normalizedRefresh = result.refreshToken?.trim()?.takeIf { it.isNotEmpty() } ?: refreshToken
            // Tokens are stored before returning, so later calls see the new access token and
            // expiry even if the caller ignores the result.
            tokenStore.storeTokens(
                accessToken = result.accessToken,
                refreshToken = normalizedRefresh,
                expiresAt = result.expiresAt,
            )
            // Returns the new access token, not the refresh token.
            result.accessToken
        }.getOrElse { throw mapError(it) }
    }

    /** Whether a session is currently signed in. */
    fun isLoggedIn(): Boolean = sessionFacade.isSignedIn()

    /**
     * Ensures the current session is usable for background APIs: restores from storage if needed,
     * otherwise returns `false`.
     */
    suspend fun ensureLoggedIn(): Boolean =
        runCatching {
            // When not signed in, a restore is tried first. A null restore result returns false
            // from the runCatching block without checking token freshness.
            if (!sessionFacade.isSignedIn()) {
                // The restored AuthResult is only null-checked; the value itself is discarded.
                sessionFacade.restoreSession() ?: return@runCatching false
            }
            // Any failure in ensureFresh becomes false rather than an error, whereas a failure
            // from restoreSession above is mapped and thrown.
            runCatching { tokenStore.ensureFresh() }.isSuccess
        }.getOrElse { throw mapError(it) }

    /**
     * Convenience for hosts: returns combined user+login type and wallet addresses.
     */
    suspend fun getUserInfo(): SDKUserInfo =
        runCatching {
            // The verified claims are read first, so a session that cannot yield them fails the
            // whole call before any storage is read.
            val claims = sessionTokenResolver.getVerifiedPayload()
            val loginType = readText("crossx_user_login_type")
            val storedEmail = readText("crossx_user_email")
            // providerType reads the same stored key as loginType, so both fields carry the same
            // value; it also tells JwtUtils how to extract the provider uid.
            val providerType = readText("crossx_user_login_type")
            // Both stored OAuth tokens are returned to the host in the user info and are also used
            // to derive providerSub.
            val accessToken = readText("crossx_oauth_access_token")
            val idToken = readText("crossx_oauth_id_token")
            // The provider uid comes from the stored id token when that yields one, and otherwise
            // from the stored access token; it is null when neither is stored or neither yields a
            // uid.
            val providerSub =
                idToken?.let { JwtUtils.getProviderUid(it, providerType) }
                    ?: accessToken?.let { JwtUtils.getProviderUid(it, providerType) }

            val wallets =
                try {
                    // Addresses are trimmed, and null or blank ones are dropped; for example,
                    // entries " 0xab ", "" and null give ["0xab"].
                    walletModules.sdk.getAddresses.execute()
                        .addresses
                        .orEmpty()
                        .mapNotNull { it.address?.trim()?.takeIf { address -> address.isNotEmpty() } }
                } catch (_: CROSSxError.WalletPasswordRequired) {
                    // When the wallet still needs its password, the wallet list is empty instead
                    // of getUserInfo failing; any other wallet error still fails the call.
                    emptyList()
                }

            // A non-blank email claim takes priority over the stored email; a claim of " " falls
            // back to the stored value.
            val email = claims.email?.trim()?.takeIf { it.isNotEmpty() } ?: storedEmail

            // status is always the literal "success" here; failures reach the caller as thrown
            // mapped errors, never as a different status.
            SDKUserInfo(
                status = "success",
                data =
                    SDKUserInfoData(
                        provider = providerType,
                        accessToken = accessToken,
                        idToken = idToken,
                        email = email,
                        sub = claims.sub,
                        providerSub = providerSub,
                    ),
                loginType = loginType,
                addresses = wallets,
            )
        }.getOrElse { throw mapError(it) }

    // --- Wallet ---

    /**
     * Returns the wallet address, optionally for the given [index].
     */
    suspend fun getAddress(index: Int? = null): GetAddressResp =
        runCatching { walletFacade.getWalletAddress(index) }
            .getOrElse { throw mapError(it) }

    /**
     * Fetches all addresses tied to the current user.
     */
    suspend fun getAddresses(): GetAddressesResp =
        runCatching { walletModules.sdk.getAddresses.execute() }
            .getOrElse { throw mapError(it) }

    /**
     * Replaces the list of address display names for the current user.
     */
    suspend fun setAddressNames(names: List<AddressNameEntry>) {
        // The names list goes to the wallet use case unchanged, so an empty list is forwarded as
        // is.
        runCatching { walletModules.sdk.setAddressNames.addAddressNames(names) }
            .getOrElse { throw mapError(it) }
    }

    /**
     * Presents the native wallet picker and waits for selection.
     *
     * Pass [currentAddress] to pre-select a wallet.
     */
    suspend fun selectWallet(activity: Activity, currentAddress: String? = null): SelectedWallet =
        runCatching {
            // Suspends while the native picker is shown; currentAddress only pre-selects a wallet
            // and may be null.
            walletFacade.selectWallet(activity, currentAddress)
        }.getOrElse { throw mapError(it) }

    /** Checks whether the backend indicates the local wallet has an uploaded public key. */
    suspend fun checkWallet(): WalletCheckResp =
        runCatching { walletModules.sdk.checkWallet.execute() }
            .getOrElse { throw mapError(it) }

    /**
     * Signs a message via the native confirmation dialog.
     */
    suspend fun signMessage(
        activity: Activity,
        message: String,
        chainId: String,
        from: String? = null,
        dappName: String = "",
        accountName: String = "Account",
    ): SignMessageResp =
        runCatching {
            // A blank dappName is replaced with the configured app name before the delegate is
            // called; from may be null.
            walletFacade.signWalletMessage(
                activity = activity,
                message = message,
                chainId = chainId,
                from = from,
                dappName = resolveAppName(dappName),
                accountName = accountName,
            )
        }.getOrElse { throw mapError(it) }

    /**
     * Signs EIP-712 typed data from a JSON string via the native confirmation dialog.
     *
     * @param activity The current host Activity used to present native UI.
     * @param typedDataJson Standard EIP-712 typed data JSON string
     *   (format: `{"types":{...},"primaryType":"...","domain":{...},"message":{...}}`).
     * @param chainId EVM chain ID string (e.g. `"49"`).
     * @param from Target address, or null.
     * @param dappName Display name for the native confirmation dialog; blank uses the app name.
     * @param accountName Account name for the native confirmation dialog.
     * @return Signing result.
     */
    suspend fun signTypedData(
        activity: Activity,
        typedDataJson: String,
        chainId: String,
        from: String? = null,
        dappName: String = "",
        accountName: String = "Account",
    ): SignTypedDataResp =
        runCatching {
            // Malformed JSON fails in decodeFromString before any dialog appears, and that failure
            // is mapped like any other error.
            walletFacade.signWalletTypedData(
                activity = activity,
                typedData = JsonConfig.json.decodeFromString<JsonElement>(typedDataJson),
                chainId = chainId,
                from = from,
                dappName = resolveAppName(dappName),
                accountName = accountName,
            )
        }.getOrElse { throw mapError(it) }

    /**
     * Signs EIP-712 typed data via the native confirmation dialog.
     *
     * @param activity The current host Activity used to present native UI.
     * @param typedData Typed [Eip712TypedData] object (types / primaryType / domain / message).
     * @param chainId EVM chain ID string (e.g. `"49"`).
     * @param from Target address, or null.
     * @param dappName Display name for the native confirmation dialog; blank uses the app name.
     * @param accountName Account name for the native confirmation dialog.
     * @return Signing result.
     */
    suspend fun signTypedData(
        activity: Activity,
        typedData: Eip712TypedData,
        chainId: String,
        from: String? = null,
        dappName: String = "",
        accountName: String = "Account",
    ): SignTypedDataResp =
        runCatching {
            // The delegate turns the typed object into JSON for the same confirm-and-sign call the
            // string overload makes.
            walletFacade.signWalletTypedData(
                activity = activity,
                typedData = typedData,
                chainId = chainId,
                from = from,
                dappName = resolveAppName(dappName),
                accountName = accountName,
            )
        }.getOrElse { throw mapError(it) }

    /**
     * Signs off-chain EIP-712 typed data from a JSON string via the native confirmation dialog.
     *
     * Uses chainId `"0"`.
     *
     * @param activity The current host Activity used to present native UI.
     * @param typedDataJson Standard EIP-712 typed data JSON string
     *   (format: `{"types":{...},"primaryType":"...","domain":{...},"message":{...}}`).
     * @param from Target address, or null.
     * @param dappName Display name for the native confirmation dialog; blank uses the app name.
     * @param accountName Account name for the native confirmation dialog.
     * @return Signing result.
     */
    suspend fun signTypedDataOffchain(
        activity: Activity,
        typedDataJson: String,
        from: String? = null,
        dappName: String = "",
        accountName: String = "Account",
    ): SignTypedDataResp =
        runCatching {
            // Works like the on-chain string overload, except that chainId is fixed to "0" for
            // off-chain signing.
            walletFacade.signWalletTypedData(
                activity = activity,
                typedData = JsonConfig.json.decodeFromString<JsonElement>(typedDataJson),
                chainId = "0",
                from = from,
                dappName = resolveAppName(dappName),
                accountName = accountName,
            )
        }.getOrElse { throw mapError(it) }

    /**
     * Signs off-chain EIP-712 typed data via the native confirmation dialog.
     *
     * Uses chainId `"0"`.
     *
     * @param activity The current host Activity used to present native UI.
     * @param typedData Typed [Eip712TypedData] object (types / primaryType / domain / message).
     * @param from Target address, or null.
     * @param dappName Display name for the native confirmation dialog; blank uses the app name.
     * @param accountName Account name for the native confirmation dialog.
     * @return Signing result.
     */
    suspend fun signTypedDataOffchain(
        activity: Activity,
        typedData: Eip712TypedData,
        from: String? = null,
        dappName: String = "",
        accountName: String = "Account",
    ): SignTypedDataResp =
        runCatching {
            // Uses the same conversion as the on-chain typed overload, with chainId fixed to "0".
            walletFacade.signWalletTypedData(
                activity = activity,
                typedData = typedData,
                chainId = "0",
                from = from,
                dappName = resolveAppName(dappName),
                accountName = accountName,
            )
        }.getOrElse { throw mapError(it) }

    /**
     * Signs a transaction via the native confirmation dialog.
     */
    suspend fun signTransaction(
        activity: Activity,
        unsignedTx: UnsignedTx,
        chainId: String,
        dappName: String = "",
        networkName: String? = null,
        estimatedFee: String? = null,
        amount: String? = null,
    ): SignTxResp =
        runCatching {
            // networkName, estimatedFee and amount are passed to the delegate unchanged and may
            // each be null.
            walletFacade.signWalletTransaction(
                activity = activity,
                unsignedTx = unsignedTx,
                chainId = chainId,
                dappName = resolveAppName(dappName),
                networkName = networkName,
                estimatedFee = estimatedFee,
                amount = amount,
            )
        }.getOrElse { throw mapError(it) }

    /**
     * Signs a transaction object constructed using the WalletKit unsigned transaction type.
     */
    suspend fun signTransaction(
        activity: Activity,
        unsignedTx: WalletUnsignedTransaction,
        chainId: String,
        dappName: String = "",
        networkName: String? = null,
        estimatedFee: String? = null,
        amount: String? = null,
    ): SignTxResp =
        runCatching {
            // The delegate turns the WalletKit transaction into the gateway UnsignedTx form, with
            // this chainId, before confirmation.
            walletFacade.signWalletTransaction(
                activity = activity,
                unsignedTx = unsignedTx,
                chainId = chainId,
                dappName = resolveAppName(dappName),
                networkName = networkName,
                estimatedFee = estimatedFee,
                amount = amount,
            )
        }.getOrElse { throw mapError(it) }

    /**
     * Signs and sends a transaction via the native confirmation dialog.
     */
    suspend fun sendTransaction(
        activity: Activity,
        unsignedTx: UnsignedTx,
        chainId: String,
        dappName: String = "",
        networkName: String? = null,
        estimatedFee: String? = null,
        amount: String? = null,
    ): SendTxResp =
        runCatching {
            // Unlike signTransaction, this confirms, then signs and sends; the hash in the
            // returned SendTxResp is what the receipt-waiting variants below pass on.
            walletFacade.sendWalletTransaction(
                activity = activity,
                unsignedTx = unsignedTx,
                chainId = chainId,
                dappName = resolveAppName(dappName),
                networkName = networkName,
                estimatedFee = estimatedFee,
                amount = amount,
            )
        }.getOrElse { throw mapError(it) }

    /**
     * Signs and sends a transaction object constructed using the WalletKit unsigned transaction type.
     */
    suspend fun sendTransaction(
        activity: Activity,
        unsignedTx: WalletUnsignedTransaction,
        chainId: String,
        dappName: String = "",
        networkName: String? = null,
        estimatedFee: String? = null,
        amount: String? = null,
    ): SendTxResp =
        runCatching {
            // Applies the same WalletKit conversion as the signing overload, then takes the send
            // path.
            walletFacade.sendWalletTransaction(
                activity = activity,
                unsignedTx = unsignedTx,
                chainId = chainId,
                dappName = resolveAppName(dappName),
                networkName = networkName,
                estimatedFee = estimatedFee,
                amount = amount,
            )
        }.getOrElse { throw mapError(it) }

    /**
     * Signs and sends a transaction, then waits for the on-chain receipt.
     */
    suspend fun sendTransactionWithWaitForReceipt(
        activity: Activity,
        unsignedTx: UnsignedTx,
        chainId: String,
        dappName: String = "",
        networkName: String? = null,
        estimatedFee: String? = null,
        amount: String? = null,
        timeoutMs: Long = 30_000,
        pollIntervalMs: Long = 1_000,
    ): TransactionReceipt =
        runCatching {
            // The send runs inside the lambda given to sendAndAwaitReceipt, so the delegate
            // controls the order: the lambda supplies the send result, and the delegate then waits
            // for the receipt of its hash on chainId using the given timeout and poll interval.
            walletFacade.sendAndAwaitReceipt(
                chainId = chainId,
                timeoutMs = timeoutMs,
                pollIntervalMs = pollIntervalMs,
            ) {
                // Only the hash is kept from the send result; the rest of SendTxResp is dropped.
                walletFacade.sendWalletTransaction(
                    activity = activity,
                    unsignedTx = unsignedTx,
                    chainId = chainId,
                    dappName = resolveAppName(dappName),
                    networkName = networkName,
                    estimatedFee = estimatedFee,
                    amount = amount,
                )
            }
        }.getOrElse { throw mapError(it) }

    /**
     * Signs and sends a transaction object constructed using the WalletKit unsigned transaction type, then waits for on-chain receipt.
     */
    suspend fun sendTransactionWithWaitForReceipt(
        activity: Activity,
        unsignedTx: WalletUnsignedTransaction,
        chainId: String,
        dappName: String = "",
        networkName: String? = null,
        estimatedFee: String? = null,
        amount: String? = null,
        timeoutMs: Long = 30_000,
        pollIntervalMs: Long = 1_000,
    ): TransactionReceipt =
        runCatching {
            // Follows the same flow as the UnsignedTx overload, with the WalletKit conversion done
            // by the delegate's send inside the lambda.
            walletFacade.sendAndAwaitReceipt(
                chainId = chainId,
                timeoutMs = timeoutMs,
                pollIntervalMs = pollIntervalMs,
            ) {
                walletFacade.sendWalletTransaction(
                    activity = activity,
                    unsignedTx = unsignedTx,
                    chainId = chainId,
                    dappName = resolveAppName(dappName),
                    networkName = networkName,
                    estimatedFee = estimatedFee,
                    amount = amount,
                )
            }
        }.getOrElse { throw mapError(it) }

    /**
     * Signs a message through the session-based use case.
     */
    suspend fun signMessage(
        message: String,
        networkId: String,
    ): SignatureResult =
        runCatching { signMessageUseCase.execute(message, networkId) }
            .getOrElse { throw mapError(it) }

    /**
     * Sends a transaction through the session-based use case.
     */
    suspend fun sendTransaction(params: TransactionParams): TransactionResult =
        runCatching { sendTransactionUseCase.sendTransaction(params).getOrThrow() }
            .getOrElse { throw mapError(it) }

    /**
     * Creates the wallet, prompting for a migration PIN or wallet password when needed.
     */
    suspend fun createWallet(migrateAutomatically: Boolean = true): CreateWalletResp =
        runCatching {
            // The three callbacks open dialogs on the current Activity only when the delegate
            // invokes them; each returns null when there is no Activity or the user skips or
            // cancels.
            walletFacade.createWalletWithAuth(
                migrateAutomatically = migrateAutomatically,
                requestMigrationPin = { verify -> resolveMigrationPinForCurrentActivity(verify) },
                requestWalletPassword = { resolveNewWalletPasswordForCurrentActivity() },
                requestExistingWalletPassword = { verify -> resolveExistingWalletPasswordForCurrentActivity(verify) },
            )
        }.getOrElse { throw mapError(it) }

    // --- DApp ---

    /**
     * DApp RPC bridge.
     *
     * Expects JSON-RPC request JSON; returns JSON-RPC response JSON string.
     */
    suspend fun walletRpc(
        request: JsonRpcRequest,
        chainId: String,
    ): String =
        runCatching {
            // request.params must be a JSON array string such as ["0xab","latest"]. An object or
            // malformed text becomes a DecodingFailed error carrying the parser message, which the
            // outer mapError then converts.
            val params =
                runCatching {
                    JsonConfig.json.decodeFromString<JsonArray>(request.params)
                }.getOrElse { cause ->
                    throw NetworkError.DecodingFailed("Invalid JSON-RPC params JSON array: ${cause.message}")
                }
            // The host id is wrapped as a JSON primitive, and jsonrpc, method and the decoded
            // params are copied into the gateway request type.
            val rpc =
                GatewayJsonRpcRequest(
                    id = JsonPrimitive(request.id),
                    jsonrpc = request.jsonrpc,
                    method = request.method,
                    params = params,
                )
            // The response object is encoded back to a JSON string with the same JsonConfig.json instance
            // that decoded the params.
            val out: JsonRpcResponse = walletFacade.walletRpc(rpc, chainId)
            JsonConfig.json.encodeToString(out)
        }.getOrElse { throw mapError(it) }

    /**
     * Fetch native token balance for [address] at [blockTag] on [chainId].
     */
    suspend fun getBalance(
        address: String,
        chainId: String,
        blockTag: String = "latest",
    ): String =
        runCatching {
            // blockTag defaults to "latest"; the delegate's string result is returned unchanged.
            walletFacade.getBalance(address, chainId, blockTag)
        }.getOrElse { throw mapError(it) }

    /**
     * Fetch transaction count (nonce as eth_getTransactionCount).
     */
    suspend fun getNonce(
        address: String,
        chainId: String,
        blockTag: String = "pending",
    ): String =
        runCatching {
            // The default tag is "pending" rather than "latest", so under eth_getTransactionCount
            // the count includes transactions still pending.
            walletFacade.getNonce(address, chainId, blockTag)
        }.getOrElse { throw mapError(it) }

    /**
     * Waits for the receipt of a hash that was already sent, handing chainId, the timeout and the
     * poll interval to the delegate; the defaults match the send-and-wait methods above.
     */
    suspend fun waitForTxAndGetReceipt(
        txHash: String,
        chainId: String,
        timeoutMs: Long = 30_000,
        pollIntervalMs: Long = 1_000,
    ): TransactionReceipt =
        runCatching {
            // The four arguments are passed positionally in the order hash, chain, timeout,
            // interval.
            walletFacade.waitForTxAndGetReceipt(txHash, chainId, timeoutMs, pollIntervalMs)
        }.getOrElse { throw mapError(it) }

    private fun resolveAppName(dappName: String): String {
        // ifBlank treats whitespace-only names as blank; for example, "  " becomes config.appName,
        // while "Shop" is kept.
        return dappName.ifBlank { config.appName }
    }

    // Reads a stored value as trimmed text; empty values count as missing.
    private fun readText(key: String): String? =
        storage.loadBytes(key)?.decodeToString()?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Cancellation is rethrown unchanged so coroutine cancellation keeps working; on the JVM,
     * kotlinx.coroutines' CancellationException is this JDK type. Everything else goes through
     * ErrorMapper.
     */
    private fun mapError(e: Throwable): Throwable {
        if (e is CancellationException) return e
        // A biometric key invalidated by an enrollment change is also told to the host.
        return ErrorMapper.toCrossxError(e).also {
            if (it is CROSSxError.BiometricInvalidated) onBiometricInvalidatedNotice?.invoke()
        }
    }

    /**
     * Unified OAuth sign-in entry point.
     *
     * Signs in through the session facade; with [automaticMigration] it also creates the wallet
     * and signs out again if that fails.
     */
    private suspend fun signInFromOAuthInternal(
        provider: SDKSignInProvider,
        automaticMigration: Boolean,
    ): AuthResult {
        // OAuth sign-in runs first in both modes; if it throws, no wallet work or sign-out happens
        // here.
        val auth = sessionFacade.signInViaOAuth(requestedProvider = provider)

        // signIn takes this early return; signInWithCreate goes on to wallet creation.
        if (!automaticMigration) {
            return auth
        }

        // Any failure after a successful OAuth sign-in, including a dialog or wallet-creation
        // error, triggers a sign-out attempt before the error is rethrown.
        return try {
            // Uses the same prompt callbacks as createWallet, always with automatic migration.
            val wallet =
                walletFacade.createWalletWithAuth(
                    migrateAutomatically = true,
                    requestMigrationPin = { verify -> resolveMigrationPinForCurrentActivity(verify) },
                    requestWalletPassword = { resolveNewWalletPasswordForCurrentActivity() },
                    requestExistingWalletPassword = { verify -> resolveExistingWalletPasswordForCurrentActivity(verify) },
                )
            // Mark session as verified after the wallet was created.
            sessionFacade.storage.storeBytes("true".encodeToByteArray(), "crossx_auth_session_verified")
            // A non-blank created address takes priority; a null or blank one falls back to the
            // address from the OAuth result, so " " keeps auth.walletAddress.
            val walletAddress =
                wallet.address
                    ?.trim()
                    ?.takeIf { it.isNotEmpty() }
                    ?: auth.walletAddress
            // Only walletAddress is replaced; every other AuthResult field comes from the OAuth
            // sign-in.
            auth.copy(walletAddress = walletAddress)
        } catch (e: Throwable) {
            // A failure during sign-out is swallowed, so the caller gets the original error rather
            // than the sign-out error.
            runCatching { sessionFacade.signOut() }
            // Rethrown unmapped here; the public signInWithCreate wrapper maps it.
            throw e
        }
    }

    /**
     * Passed to the wallet facade as currentUserSub. The access-token result is discarded, so the
     * call runs only for its effects, and any failure there is thrown before the stored sub is
     * read.
     */
    private suspend fun getCurrentUserSub(): String {
        sessionTokenResolver.getAccessToken()
        // A missing key becomes "" through the elvis, so missing, empty and whitespace-only subs
        // all reach the blank check below.
        val sub = storage.loadBytes("crossx_user_id")?.decodeToString()?.trim() ?: ""
        if (sub.isBlank()) {
            throw CROSSxError.AuthFailed("Provider sub is missing. Please sign in again.")
        }
        return sub
    }

    // Asks whether to migrate, then prompts for the migration PIN; null when there is no activity or the user skips.
    private suspend fun resolveMigrationPinForCurrentActivity(verify: suspend (String) -> Boolean): String? {
        // The Activity comes from the OAuth adapter's provider; if the port is not an OAuthAdapter
        // or there is no current Activity, this returns null without showing a dialog.
        val activity = (oauth as? OAuthAdapter)?.activityProvider?.currentActivity() ?: return null
        // Dismissing the choice dialog (null) and choosing Skip both yield null; only EnterPin
        // opens the PIN dialog, which receives verify unchanged.
        return when (showMigrationChoiceDialog(activity)) {
            null -> null
            MigrationChoice.EnterPin -> showMigrationPinDialog(activity, verify)
            MigrationChoice.Skip -> null
        }
    }

    /**
     * Uses the same Activity lookup; the entered password is trimmed, and a blank entry or a
     * cancelled dialog yields null.
     */
    private suspend fun resolveNewWalletPasswordForCurrentActivity(): String? {
        val activity = (oauth as? OAuthAdapter)?.activityProvider?.currentActivity() ?: return null
        return showNewWalletPasswordDialog(activity)?.trim()?.takeIf { it.isNotEmpty() }
    }

    /**
     * verify comes from the caller and goes straight to the dialog; the result is trimmed, and
     * blank or cancelled input yields null.
     */
    private suspend fun resolveExistingWalletPasswordForCurrentActivity(verify: suspend (String) -> Boolean): String? {
        val activity = (oauth as? OAuthAdapter)?.activityProvider?.currentActivity() ?: return null
        return showExistingWalletPasswordDialog(activity, verify)?.trim()?.takeIf { it.isNotEmpty() }
    }

}
