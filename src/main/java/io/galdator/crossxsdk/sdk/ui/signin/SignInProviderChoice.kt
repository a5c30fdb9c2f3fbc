/*
 * Lists the two sign-in providers a user can pick: Apple or Google.
 */
package io.galdator.crossxsdk.sdk.ui.signin

enum class SignInProviderChoice {
    Apple,
    Google
}
