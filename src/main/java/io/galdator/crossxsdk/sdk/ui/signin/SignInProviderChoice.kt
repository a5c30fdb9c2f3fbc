/*
 * Lists the two sign-in providers a user can pick: Apple or Google (SignInBrand is the same type).
 */
package io.galdator.crossxsdk.sdk.ui.signin

enum class SignInProviderChoice {
    Apple,
    Google
}

/** The provider chooser and the OAuth adapter name the same two choices SignInBrand. */
typealias SignInBrand = SignInProviderChoice
