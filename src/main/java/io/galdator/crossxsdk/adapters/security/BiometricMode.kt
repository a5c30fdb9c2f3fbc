/*
 * How the wallet password is kept behind biometrics: StrongCrypto (a Keystore key that needs a
 * strong biometric for each use) or the older WeakCrypto. storageValue is the mode marker written
 * to storage.
 */
package io.galdator.crossxsdk.adapters.security

internal enum class BiometricMode(val storageValue: String) {
    StrongCrypto("strong_crypto"),
    WeakCrypto("weak_crypto"),
}
