/*
 * Holds a title and an optional detail line for the PIN sheet's message.
 */
package io.galdator.crossxsdk.sdk.ui.signin

internal data class RecoverWalletPinMessageContent(
    val title: String,
    val detail: String?
)
