/*
 * Lazily builds one WalletUseCases graph per wallet base URL of the current SDKEnvironment and
 * keeps it for reuse. Each read of sdk looks up the environment and strips trailing slashes from
 * the URL. It then either returns the cached graph or builds a WalletRpcClient, an authenticated
 * WalletGateway and the use cases around them. Every use case in one graph shares the same
 * gateway, and many also share passwordManager. When the environment changes, a second graph is
 * built under a new key and the earlier one stays in the map.
 */
package io.galdator.crossxsdk.sdk.internal

import io.galdator.crossxsdk.adapters.network.AuthenticatedNetwork
import io.galdator.crossxsdk.adapters.wallet.WalletGateway
import io.galdator.crossxsdk.adapters.wallet.WalletRpcClient
import io.galdator.crossxsdk.core.ports.HttpTransport
import io.galdator.crossxsdk.core.ports.Logger
import io.galdator.crossxsdk.core.ports.ValueStorage
import io.galdator.crossxsdk.core.services.SessionService
import io.galdator.crossxsdk.core.services.TokenManager
import io.galdator.crossxsdk.core.types.SDKEnvironment
import io.galdator.crossxsdk.core.usecases.PasswordManager
import io.galdator.crossxsdk.core.usecases.WalletCreator
import io.galdator.crossxsdk.sdk.WalletUseCases

import java.util.concurrent.ConcurrentHashMap

/**
 * Builds the wallet use cases once per wallet base URL and caches them.
 */
internal class WalletSdkCache(
    private val baseNetwork: HttpTransport,
    storage: ValueStorage,
    private val sessionTokenResolver: SessionService,
    private val tokenStore: TokenManager,
    private val projectId: String,
    private val appId: String,
    private val appVersion: String,
    private val hmacKey: String?,
    private val logger: Logger,
    private val passwordManager: PasswordManager,
) {
    /**
     * Keyed by the trimmed wallet base URL. ConcurrentHashMap.computeIfAbsent applies the builder
     * at most once per key, even when several threads read sdk at the same time.
     */
    private val sdkCache = ConcurrentHashMap<String, WalletUseCases>()

    /**
     * This is a getter, so the environment is consulted on every read. Callers that re-read sdk
     * follow environment changes, while a held reference keeps the graph it was read from.
     */
    val sdk: WalletUseCases
        get() {
            val baseUrl = SDKEnvironment.current().walletBaseUrl.trimEnd('/')
            // If the builder throws, computeIfAbsent records no mapping, so the next read retries
            // the whole build. The builder must not modify sdkCache, because it runs inside
            // computeIfAbsent.
            return sdkCache.computeIfAbsent(baseUrl) {
                // A single client is shared by the gateway and ChainRpcResolver. It talks to
                // baseNetwork directly, not through the AuthenticatedNetwork wrapper.
                val rpcClient = WalletRpcClient(
                    baseUrl = it,
                    network = baseNetwork,
                    projectId = projectId,
                    appId = appId,
                    appVersion = appVersion,
                )
                // The gateway gets the trimmed URL, but v2BaseUrl is read untrimmed at build time
                // and is not part of the cache key. A graph therefore keeps the v2 URL that was
                // current when it was built.
                val walletGateway = WalletGateway(
                    baseUrl = it,
                    explorerUrl = SDKEnvironment.current().walletV2BaseUrl,
                    network = AuthenticatedNetwork(
                        baseNetwork = baseNetwork,
                        sessionTokenResolver = sessionTokenResolver,
                        tokenStore = tokenStore,
                        projectId = projectId,
                        appId = appId,
                        appVersion = appVersion,
                        logger = logger,
                    ),
                    hmacKey = hmacKey,
                    rpcClient = rpcClient,
                )

                // This last expression of the lambda is the value computeIfAbsent stores and
                // returns. Each use case receives the gateway built just above, plus
                // passwordManager where listed.
                WalletUseCases(
                    createWallet = WalletCreator(walletGateway, passwordManager),
                    migrateWallet = io.galdator.crossxsdk.core.usecases.MigrateWalletUseCase(
                        walletGateway,
                        passwordManager
                    ),
                    getAddress = io.galdator.crossxsdk.core.usecases.GetAddressUseCase(
                        walletGateway,
                        passwordManager
                    ),
                    getAddresses = io.galdator.crossxsdk.core.usecases.WalletHolder(walletGateway),
                    checkWallet = io.galdator.crossxsdk.core.usecases.WalletUseCase(walletGateway),
                    verifyPin = io.galdator.crossxsdk.core.usecases.MigrationPinVerifier(walletGateway),
                    verifyPassword = io.galdator.crossxsdk.core.usecases.PasswordVerifier(walletGateway, passwordManager),
                    getMnemonic = io.galdator.crossxsdk.core.usecases.GetMnemonicUseCase(
                        walletGateway,
                        passwordManager
                    ),
                    getPrivateKey = io.galdator.crossxsdk.core.usecases.GetPrivateKeyUseCase(
                        walletGateway,
                        passwordManager
                    ),
                    getShareC = io.galdator.crossxsdk.core.usecases.GetShareCUseCase(walletGateway, passwordManager),
                    recoverWallet = io.galdator.crossxsdk.core.usecases.RecoverWalletUseCase(walletGateway),
                    changePassword = io.galdator.crossxsdk.core.usecases.ChangePasswordUseCase(walletGateway, passwordManager),
                    prepare = io.galdator.crossxsdk.core.usecases.PrepareActionUseCase(walletGateway),
                    signTransaction = io.galdator.crossxsdk.core.usecases.SignPreparedTxUseCase(walletGateway, passwordManager),
                    sendTransaction = io.galdator.crossxsdk.core.usecases.SendTxUseCase(walletGateway, passwordManager),
                    signMessage = io.galdator.crossxsdk.core.usecases.SignPreparedMessageUseCase(walletGateway, passwordManager),
                    signTypedData = io.galdator.crossxsdk.core.usecases.SignPreparedTypedDataUseCase(
                        walletGateway,
                        passwordManager
                    ),
                    withdraw = io.galdator.crossxsdk.core.usecases.WithdrawWithPasswordUseCase(walletGateway, passwordManager),
                    setAddressNames = io.galdator.crossxsdk.core.usecases.AddAddressNamesUseCase(walletGateway),
                    rpc = io.galdator.crossxsdk.core.usecases.ChainRpcResolver(rpcClient),
                )
            }
        }
}
