/*
 * Withdraws the current user, requiring an access token before any work starts and clearing local
 * storage only after the withdraw step completes, so a missing token leaves stored state
 * untouched.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.core.ports.NetworkPort
import io.galdator.crossxsdk.core.ports.StoragePort
import io.galdator.crossxsdk.core.services.SessionTokenResolver
import io.galdator.crossxsdk.core.types.SDKConfig
import kotlinx.coroutines.delay

class WithdrawUseCase(
    private val sessionTokenResolver: SessionTokenResolver,
    private val storage: StoragePort,
    private val network: NetworkPort,
    private val config: SDKConfig
) {
    suspend fun execute() {
        sessionTokenResolver.requireAccessToken()

        // TODO: 下架 API 待提供
        callWithdrawApiMock()

        // 最後清除本地狀態
        storage.clear()
    }

    private suspend fun callWithdrawApiMock() {
        // TODO 下架 API
        delay(500L)
    }
}
