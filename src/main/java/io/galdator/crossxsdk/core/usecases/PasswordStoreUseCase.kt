/*
 * Saves a trimmed wallet password as UTF-8 bytes under the crossx_wallet_password key.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.core.ports.StoragePort

public class PasswordStoreUseCase public constructor(public val storage: StoragePort) {
    public fun storePassword(password: String) {
        val trimmed = password.trim()
        // An empty or whitespace-only input returns without writing, so any earlier password stays
        // stored.
        if (trimmed.length == 0) {
            return
        }
        val bytes = trimmed.encodeToByteArray()
        this.storage.storeBytes(bytes, "crossx_wallet_password")
    }
}
