/*
 * Captures an SDK and the arguments for sending a WalletUnsignedTransaction, runnable later as a
 * no-argument suspend function. invoke first converts the transaction to an UnsignedTx for the
 * chain with WalletFacadeDelegate.toUnsignedTx, then passes it with the resolved app name to the
 * wallet facade's confirmAndSendTransaction.
 */
package io.galdator.crossxsdk.sdk

import io.galdator.crossxsdk.sdk.internal.WalletFacadeDelegate

internal class SendWalletTransactionLambda(
    sdk: io.galdator.crossxsdk.sdk.CROSSxSDK,
    activity: android.app.Activity,
    transaction: io.galdator.crossxsdk.sdk.types.WalletUnsignedTransaction,
    chainId: kotlin.String,
    walletAddress: kotlin.String,
    rpcUrl: kotlin.String,
    feeToken: kotlin.String,
    memo: kotlin.String,
) : suspend () -> Any? {
  private val `$sdk`: io.galdator.crossxsdk.sdk.CROSSxSDK = sdk

  private val `$activity`: android.app.Activity = activity

  private val `$transaction`: io.galdator.crossxsdk.sdk.types.WalletUnsignedTransaction =
      transaction

  private val `$chainId`: kotlin.String = chainId

  private val `$walletAddress`: kotlin.String = walletAddress

  private val `$rpcUrl`: kotlin.String = rpcUrl

  private val `$feeToken`: kotlin.String = feeToken

  private val `$memo`: kotlin.String = memo

  public override suspend operator fun invoke(): Any? {
    // The same chainId feeds both the conversion and the send call, so the built transaction and
    // the target chain always match.
    return this.`$sdk`.getWalletFacade().confirmAndSendTransaction(this.`$activity`,
        WalletFacadeDelegate.toUnsignedTx(this.`$transaction`, this.`$chainId`), this.`$chainId`,
        this.`$sdk`.resolveAppName(this.`$walletAddress`), this.`$rpcUrl`,
        this.`$feeToken`, this.`$memo`)
  }
}
