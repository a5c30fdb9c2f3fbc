/*
 * Starts a session restore: it reads the stored subject from SessionService and requires the
 * wallet provider to be an InternalCorePortAdapter.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.core.ports.WalletProviderPort
import io.galdator.crossxsdk.core.services.SessionService
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.sdk.internalapi.InternalCorePortAdapter

public class SessionRestoreUseCase public constructor(
    public val sessionTokenResolver: SessionService,
    public val walletProvider: WalletProviderPort,
) {
    /**
     * Callers always get CROSSxError.NotImplemented, unless the subject lookup throws first or the
     * cast throws ClassCastException first.
     */
    public suspend fun restoreSession(accessToken: String, refreshToken: String) {
        val storedToken: String? = sessionTokenResolver.getSubject()
        this.walletProvider as InternalCorePortAdapter
        throw CROSSxError.NotImplemented
    }
}
