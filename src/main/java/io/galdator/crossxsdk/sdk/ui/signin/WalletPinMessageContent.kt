/*
 * Pairs a title with an optional detail line that may be null.
 */
package io.galdator.crossxsdk.sdk.ui.signin

internal data class WalletPinMessageContent(
  val title: String,
  val detail: String? = null,
)
