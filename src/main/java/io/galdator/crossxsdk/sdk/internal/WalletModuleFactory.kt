/*
 * Assembles the wallet use-case bundle for a gateway base URL and caches it, so repeated calls
 * share one bundle. The mnemonic use cases run over a repository whose network adapter adds
 * authentication. The RPC use case talks through the unwrapped base network. Callers only need
 * useCases; mnemonic and rpc build fresh repositories on every call and are not cached.
 */
package io.galdator.crossxsdk.sdk.internal

import io.galdator.crossxsdk.adapters.network.AuthenticatedNetworkAdapter
import io.galdator.crossxsdk.adapters.wallet.WalletMnemonicRepository
import io.galdator.crossxsdk.adapters.wallet.WalletRpcRepository
import io.galdator.crossxsdk.core.ports.LoggerPort
import io.galdator.crossxsdk.core.ports.NetworkPort
import io.galdator.crossxsdk.core.ports.WalletMnemonicPort
import io.galdator.crossxsdk.core.ports.WalletRpcPort
import io.galdator.crossxsdk.core.services.TokenStore
import io.galdator.crossxsdk.core.usecases.CreateWalletUseCase
import io.galdator.crossxsdk.core.usecases.GetWalletAddressUseCase
import io.galdator.crossxsdk.core.usecases.GetWalletAddressesUseCase
import io.galdator.crossxsdk.core.usecases.MigrateWalletUseCase
import io.galdator.crossxsdk.core.usecases.PrepareWalletUseCase
import io.galdator.crossxsdk.core.usecases.SendWalletTransactionUseCase
import io.galdator.crossxsdk.core.usecases.SignWalletMessageUseCase
import io.galdator.crossxsdk.core.usecases.SignWalletTransactionUseCase
import io.galdator.crossxsdk.core.usecases.SignWalletTypedDataUseCase
import io.galdator.crossxsdk.core.usecases.WalletRpcUseCase
import io.galdator.crossxsdk.core.usecases.WithdrawWalletUseCase
import io.galdator.crossxsdk.sdk.WalletUseCases
import java.util.concurrent.ConcurrentHashMap

/**
 * Builds and caches a single [WalletUseCases] instance keyed by the base URL without trailing slashes.
 *
 * Usage: inject once; call [useCases] to get the SDK for a given base URL.
 */
class WalletModuleFactory(
    private val baseNetwork: NetworkPort,
    private val tokenStore: TokenStore,
    private val projectId: String,
    private val appId: String,
    private val logger: LoggerPort,
) {
    /** One WalletUseCases instance per base URL. */
    private val useCasesCache = ConcurrentHashMap<String, WalletUseCases>()

    /**
     * Each call creates a new repository over a new authenticated adapter from network().
     */
    fun mnemonic(baseUrl: String): WalletMnemonicPort =
        WalletMnemonicRepository(baseUrl, network())

    /**
     * Uses baseNetwork directly, without the authenticating wrapper that mnemonic gets.
     */
    fun rpc(baseUrl: String): WalletRpcPort =
        WalletRpcRepository(
            baseUrl = baseUrl,
            network = baseNetwork,
            projectId = projectId,
            appId = appId,
        )

    /**
     * Trailing slashes are stripped only from the key: "host/v1/" and "host/v1" share one entry,
     * and the repositories keep whichever form the first caller passed. ConcurrentHashMap runs the
     * builder at most once per key, so concurrent first calls get the same instance.
     */
    fun useCases(baseUrl: String): WalletUseCases =
        useCasesCache.computeIfAbsent(baseUrl.trimEnd('/')) { _ ->
            val mnemonic = mnemonic(baseUrl)
            val rpc = rpc(baseUrl)
            // Every use case except rpc shares the one mnemonic repository built for this entry.
            WalletUseCases(
                createWallet = CreateWalletUseCase(mnemonic),
                migrateWallet = MigrateWalletUseCase(mnemonic),
                getAddress = GetWalletAddressUseCase(mnemonic),
                getAddresses = GetWalletAddressesUseCase(mnemonic),
                prepareTransaction = PrepareWalletUseCase(mnemonic),
                signTransaction = SignWalletTransactionUseCase(mnemonic),
                sendTransaction = SendWalletTransactionUseCase(mnemonic),
                signMessage = SignWalletMessageUseCase(mnemonic),
                signTypedData = SignWalletTypedDataUseCase(mnemonic),
                withdraw = WithdrawWalletUseCase(mnemonic),
                rpc = WalletRpcUseCase(rpc),
            )
        }

    private fun network(): NetworkPort {
        // Logged every time an adapter is built, which happens once per mnemonic call.
        logger.debug("CROSSxSDK", "walletNetwork: auth-enabled")
        return AuthenticatedNetworkAdapter(
            delegate = baseNetwork,
            tokenStore = tokenStore,
            projectId = projectId,
            appId = appId,
            "android",
            logger = logger,
            0,
        )
    }
}
