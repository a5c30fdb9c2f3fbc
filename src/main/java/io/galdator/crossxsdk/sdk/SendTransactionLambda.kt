/*
 * Captures an SDK and the send arguments so confirm-and-send can run later as a no-argument
 * suspend function. invoke fetches the wallet facade, resolves the app name from the wallet
 * address at that moment, and returns whatever confirmAndSendTransaction returns.
 */
package io.galdator.crossxsdk.sdk

internal class SendTransactionLambda(
    sdk: io.galdator.crossxsdk.sdk.CROSSxSDK,
    activity: android.app.Activity,
    tx: io.galdator.crossxsdk.core.types.gateway.UnsignedTx,
    chainId: kotlin.String,
    walletAddress: kotlin.String,
    rpcUrl: kotlin.String,
    feeToken: kotlin.String,
    memo: kotlin.String,
) : suspend () -> Any? {
  /**
   * The SDK supplying both the wallet facade and the app-name lookup used by invoke.
   */
  private val `$sdk`: io.galdator.crossxsdk.sdk.CROSSxSDK = sdk

  private val `$activity`: android.app.Activity = activity

  private val `$tx`: io.galdator.crossxsdk.core.types.gateway.UnsignedTx = tx

  private val `$chainId`: kotlin.String = chainId

  private val `$walletAddress`: kotlin.String = walletAddress

  private val `$rpcUrl`: kotlin.String = rpcUrl

  private val `$feeToken`: kotlin.String = feeToken

  private val `$memo`: kotlin.String = memo

  public override suspend operator fun invoke(): Any? {
    return this.`$sdk`.getWalletFacade().confirmAndSendTransaction(this.`$activity`,
        this.`$tx`,
        this.`$chainId`,
        this.`$sdk`.resolveAppName(this.`$walletAddress`), this.`$rpcUrl`,
        this.`$feeToken`, this.`$memo`)
  }
}
