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
                    baseNetwork = baseNetwork,
                    projectId = projectId,
                    appId = appId,
                    appVersion = appVersion,
                )
                // The gateway gets the trimmed URL, but v2BaseUrl is read untrimmed at build time
                // and is not part of the cache key. A graph therefore keeps the v2 URL that was
                // current when it was built.
                val walletGateway = WalletGateway(
                    baseUrl = it,
                    v2BaseUrl = SDKEnvironment.current().walletV2BaseUrl,
                    network = AuthenticatedNetwork(
                        base = baseNetwork,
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
                    createWalletUseCase = WalletCreator(walletGateway, passwordManager),
                    migrateWalletUseCase = io.galdator.crossxsdk.core.usecases.MigrateWalletUseCase(
                        walletGateway,
                        passwordManager
                    ),
                    migrationPasswordVerifierUseCase = io.galdator.crossxsdk.core.usecases.WalletWithPasswordHolder(
                        walletGateway,
                        passwordManager
                    ),
                    walletHolderUseCase = io.galdator.crossxsdk.core.usecases.WalletHolder(walletGateway),
                    walletUseCase = io.galdator.crossxsdk.core.usecases.WalletUseCase(walletGateway),
                    migrationPinVerifierUseCase = io.galdator.crossxsdk.core.usecases.MigrationPinVerifier(walletGateway),
                    walletIdResolver = io.galdator.crossxsdk.core.usecases.PasswordVerifier(walletGateway, passwordManager),
                    migrationStatusGetterUseCase = io.galdator.crossxsdk.core.usecases.WalletWithPasswordHolderAlt(
                        walletGateway,
                        passwordManager
                    ),
                    rehydrationPasswordResolverUseCase = io.galdator.crossxsdk.core.usecases.WalletWithPasswordHolderSecond(
                        walletGateway,
                        passwordManager
                    ),
                    resetWalletUseCase = io.galdator.crossxsdk.core.usecases.WalletBinding(walletGateway, passwordManager),
                    rehydratePasswordRequiredUseCase = io.galdator.crossxsdk.core.usecases.WalletSignerUseCase(walletGateway),
                    verifyResetUseCase = io.galdator.crossxsdk.core.usecases.ChangePasswordUseCase(walletGateway, passwordManager),
                    historyWalletResolverUseCase = io.galdator.crossxsdk.core.usecases.WalletAddressUseCase(walletGateway),
                    rehydrateUseCase = io.galdator.crossxsdk.core.usecases.WalletUnbindingUseCase(walletGateway, passwordManager),
                    rehydrationStatusUseCase = io.galdator.crossxsdk.core.usecases.SendTxUseCase(walletGateway, passwordManager),
                    migrationAddressGetterUseCase = io.galdator.crossxsdk.core.usecases.WalletBindingUseCase(walletGateway, passwordManager),
                    migratePasswordRequiredUseCase = io.galdator.crossxsdk.core.usecases.WalletRecoveryUseCase(
                        walletGateway,
                        passwordManager
                    ),
                    replaceWalletUseCase = io.galdator.crossxsdk.core.usecases.WalletUnlockUseCase(walletGateway, passwordManager),
                    addAddressNamesUseCase = io.galdator.crossxsdk.core.usecases.AddAddressNamesUseCase(walletGateway),
                    chainRpcResolverUseCase = io.galdator.crossxsdk.core.usecases.ChainRpcResolver(rpcClient),
                )
            }
        }
}
