/*
 * Records the biometric flag in encrypted preferences by storing the bytes of "true" under a fixed
 * key, or by removing that key when disabled.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.core.ports.StoragePort

internal class BiometricPreference(val storage: StoragePort) {

    fun setBiometricEnabled(enabled: Boolean) {
        if (enabled) {
            storage.storeBytes(
                "true".toByteArray(), "crossx_wallet_password_biometric_enabled",
            )
        } else {
            storage.removeValue("crossx_wallet_password_biometric_enabled")
        }
    }

}
