/*
 * Holds the terms and privacy tag strings as compile-time constants.
 */
package io.galdator.crossxsdk.sdk.ui.signin

internal object SignInFlowLinks {
    const val TERMS_TAG = "tos"
    const val PRIVACY_TAG = "privacy"
}
