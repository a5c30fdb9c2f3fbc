/*
 * Saves a new wallet password behind biometrics once the user has authorised it; given by the
 * biometric password manager before a password change.
 */
package io.galdator.crossxsdk.core.usecases

internal interface BiometricPasswordSaver {
    fun savePassword(password: String)
}
