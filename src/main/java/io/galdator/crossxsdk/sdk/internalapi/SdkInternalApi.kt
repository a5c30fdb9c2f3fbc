/*
 * Exposes wallet recovery, password and PIN changes, wallet creation and withdrawal to SDK
 * internals. Each method takes the current use cases from the provider, calls getAccessToken on
 * the session service, then hands off to one use case or repository, so an exception from token
 * resolution stops the operation before any wallet call. Only createWallet also reads the wallet
 * state and the current user's sub.
 */
package io.galdator.crossxsdk.sdk.internalapi

import io.galdator.crossxsdk.core.services.SessionService
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.gateway.ChangePasswordResp
import io.galdator.crossxsdk.core.types.gateway.CreateWalletResp
import io.galdator.crossxsdk.core.types.gateway.RecoverWalletResp
import io.galdator.crossxsdk.core.types.gateway.WalletCheckResult
import io.galdator.crossxsdk.core.types.gateway.WithdrawWalletResp
import io.galdator.crossxsdk.sdk.WalletUseCases

/**
 * Internal wallet operations. Every call first resolves the session token and then
 * runs the matching wallet use case.
 */
class SdkInternalApi internal constructor(
    private val useCasesProvider: () -> WalletUseCases,
    private val sessionTokenResolver: SessionService,
    private val resolveCurrentSub: suspend () -> String,
) {
    suspend fun recoverWallet(shareC: String): RecoverWalletResp {
        val useCases = useCasesProvider()
        sessionTokenResolver.getAccessToken()
        val recoverWallet = useCases.recoverWallet
        // Whitespace is trimmed first, so "  abc " is sent as "abc", and an all-space value fails
        // the same way as an empty one.
        val normalizedShareC = shareC.trim().takeIf { it.isNotEmpty() }
            ?: throw IllegalArgumentException("shareC must not be blank.")
        return recoverWallet.repository.recoverWallet(normalizedShareC)
    }

    suspend fun changePassword(oldPassword: String, newPassword: String): ChangePasswordResp {
        val useCases = useCasesProvider()
        sessionTokenResolver.getAccessToken()
        return useCases.changePassword.changePassword(newPassword, oldPassword)
    }

    suspend fun setPin(pin: String): Boolean {
        val useCases = useCasesProvider()
        sessionTokenResolver.getAccessToken()
        useCases.verifyPassword.verifyPassword(pin)
        // True is returned whenever verifyPassword completes; any failure reaches the caller as an
        // exception rather than as false.
        return true
    }

    suspend fun createWallet(recoveryPin: String, password: String): CreateWalletResp {
        val useCases = useCasesProvider()
        sessionTokenResolver.getAccessToken()
        // 1) check that the wallet state allows a first-time setup
        // 2) migrate the wallet with the caller-provided recovery PIN for the current user
        // 3) map the migration result back into a CreateWalletResp carrying the address
        val status = useCases.checkWallet.repository.checkWallet()
        // Only NONE_USER_WALLET lets setup continue; USER_WALLET, NONE and a null result each
        // throw AuthFailed, so migration never runs unless the check reports that state.
        when (status.result) {
            WalletCheckResult.USER_WALLET -> {
                throw CROSSxError.AuthFailed("wallet already exists")
            }
            WalletCheckResult.NONE_USER_WALLET -> {
                // First-time wallet is allowed to proceed with migration.
            }
            WalletCheckResult.NONE -> {
                throw CROSSxError.AuthFailed("wallet not found")
            }
            null -> throw CROSSxError.AuthFailed("wallet state unavailable")
        }

        // The owner sub is resolved only after the state check has passed.
        val ownerSub = resolveCurrentSub()

        val migrated = useCases.migrateWallet.migrateWallet(
            recoveryPin,
            ownerSub,
            password,
        )
        // Only the address from the migration result is carried into the response.
        return CreateWalletResp(migrated.address)
    }

    suspend fun withdrawWallet(
        confirmation: String,
        password: String,
    ): WithdrawWalletResp {
        val useCases = useCasesProvider()
        sessionTokenResolver.getAccessToken()
        return useCases.withdraw.withdrawWallet(confirmation, password)
    }

}
