/*
 * Models an unsigned wallet transaction as a sealed type, so callers can match exhaustively on
 * EvmEip155 or Tron with `when` and no else branch.
 */
package io.galdator.crossxsdk.sdk.types

/**
 * An unsigned transaction payload for a wallet, either as EVM (EIP-155)
 * fields or as a raw Tron transaction.
 */
sealed interface WalletUnsignedTransaction {
  /**
   * This is nullable here because Tron may leave it null, while EvmEip155 narrows it to a non-null
   * String.
   */
  val chainId: String?

  data class EvmEip155(
    override val chainId: String,
    val nonce: String? = null,
    val from: String,
    val to: String? = null,
    val value: String? = null,
    val data: String? = null,
    val gasLimit: String? = null,
    val gasPrice: String? = null,
    val maxFeePerGas: String? = null,
    val maxPriorityFeePerGas: String? = null,
  ) : WalletUnsignedTransaction

  /**
   * The payload is carried only as the raw string, and chainId defaults to null.
   */
  data class Tron(
    override val chainId: String? = null,
    val raw: String,
  ) : WalletUnsignedTransaction
}
