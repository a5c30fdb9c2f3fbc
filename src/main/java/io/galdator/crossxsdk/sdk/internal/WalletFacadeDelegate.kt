/*
 * Implements the wallet operations behind the SDK facade by turning each call into gateway use
 * cases, JSON-RPC calls and confirmation dialogs. Every operation gets a WalletUseCases from a
 * base URL through useCasesProvider, so one delegate can serve several endpoints. Signing and
 * sending follow a fixed order. They validate the chain id, complete the request (nonce, gas
 * limit, fees) and register it with the prepare action to get a uuid. Then they show a
 * presenter-built confirmation dialog, and only after the user accepts do they call the signing or
 * sending use case with that uuid. Sending also polls for the receipt and builds a completion
 * screen with the actual fee, while private helpers parse hex or decimal quantities and format wei
 * as fixed-locale labels.
 */
package io.galdator.crossxsdk.sdk.internal

import android.app.Activity

import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.NetworkError
import io.galdator.crossxsdk.core.types.gateway.CreateWalletResp
import io.galdator.crossxsdk.core.types.gateway.GetAddressResp
import io.galdator.crossxsdk.core.types.gateway.GetAddressesResp
import io.galdator.crossxsdk.core.types.gateway.JsonRpcRequest
import io.galdator.crossxsdk.core.types.gateway.JsonRpcResponse
import io.galdator.crossxsdk.core.types.gateway.MigrateWalletResp
import io.galdator.crossxsdk.core.types.gateway.PrepareAction
import io.galdator.crossxsdk.core.types.gateway.SendTxResp
import io.galdator.crossxsdk.core.types.gateway.SignMessageResp
import io.galdator.crossxsdk.core.types.gateway.SignTxResp
import io.galdator.crossxsdk.core.types.gateway.SignTypedDataResp
import io.galdator.crossxsdk.core.types.gateway.UnsignedTx
import io.galdator.crossxsdk.core.types.gateway.WithdrawWalletResp
import io.galdator.crossxsdk.core.utils.JsonConfig
import io.galdator.crossxsdk.core.utils.getChainMetaByChainId
import io.galdator.crossxsdk.core.utils.normalizeToEip155ChainId
import io.galdator.crossxsdk.core.utils.normalizeToHexChainId
import io.galdator.crossxsdk.sdk.WalletUseCases
import io.galdator.crossxsdk.sdk.types.Eip712TypedData
import io.galdator.crossxsdk.sdk.types.SelectedWallet
import io.galdator.crossxsdk.sdk.types.TransactionReceipt
import io.galdator.crossxsdk.sdk.types.WalletUnsignedTransaction
import io.galdator.crossxsdk.sdk.ui.confirm.ConfirmUiRequest
import io.galdator.crossxsdk.sdk.ui.confirm.ConfirmUiResult
import io.galdator.crossxsdk.sdk.ui.confirm.presenter.ApproveTransactionPresenter
import io.galdator.crossxsdk.sdk.ui.confirm.presenter.SignatureMessagePresenter
import io.galdator.crossxsdk.sdk.ui.confirm.presenter.SignatureTypedDataPresenter
import io.galdator.crossxsdk.sdk.ui.confirm.presenter.TransactionCompletePresenter
import io.galdator.crossxsdk.sdk.ui.signin.ConnectedWalletOption
import io.galdator.crossxsdk.sdk.ui.signin.ConnectedWalletSelectionResult
import io.galdator.crossxsdk.sdk.ui.signin.SignInDialogCoordinator

import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Holds no mutable state of its own; all I/O goes through the injected functions. confirmShow
 * shows one dialog and returns the user's choice. confirmSendFlow gets the approve and waiting
 * requests plus the send step as its last argument. nextRpcId supplies a fresh id for every
 * JSON-RPC request built here. resolveCurrentSub is asked for the value passed to each wallet
 * migration.
 */
internal class WalletFacadeDelegate(
  private val defaultBaseUrl: String,
  private val useCasesProvider: (String) -> WalletUseCases,
  private val confirmShow: suspend (Activity, ConfirmUiRequest) -> ConfirmUiResult,
  private val confirmSendFlow: suspend (
    Activity,
    ConfirmUiRequest.ApproveTransaction,
    ConfirmUiRequest.TransactionWaiting,
    suspend () -> Pair<ConfirmUiRequest.TransactionComplete, SendTxResp>,
  ) -> SendTxResp,
  private val nextRpcId: () -> String,
  private val resolveCurrentSub: suspend () -> String,
) {
  /**
   * Presenters that keep no per-call data are created once and reused; the typed-data presenter is
   * instead built per call because its RPC callback captures baseUrl.
   */
  private val approvePresenter = ApproveTransactionPresenter()
  private val signatureMessagePresenter = SignatureMessagePresenter()
  internal val completePresenter = TransactionCompletePresenter()

  suspend fun createWallet(baseUrl: String = defaultBaseUrl): CreateWalletResp {
    return useCasesProvider(baseUrl).createWallet.execute()
  }

  suspend fun createOrMigrateWalletForSignIn(
    baseUrl: String = defaultBaseUrl,
    resolveMigrationPin: suspend () -> String?,
  ): CreateWalletResp {
    // Tries a plain wallet creation first; only NetworkError.ApiError is inspected, and any other
    // exception propagates unchanged.
    return try {
      useCasesProvider(baseUrl).createWallet.execute()
    } catch (e: NetworkError.ApiError) {
      // -10004: index 0 の既存アドレスを返す
      if (e.code == -10004) {
        // The result then carries shareC = null, unlike a fresh creation or a migration, which
        // both return the shareC they received.
        val addr = useCasesProvider(baseUrl).getAddress.execute(0).address
        return CreateWalletResp(address = addr, shareC = null)
      }
      // -10012: 4桁の PIN でウォレットを移行する
      if (e.code != -10012) {
        throw e
      }
      // Null answers, surrounding whitespace and wrong shapes are handled here. For example " 1234
      // " is trimmed to "1234" and accepted. Null, "123" or "12a4" end the sign-in as
      // UserRejected without calling the migration API.
      val pin = resolveMigrationPin()?.trim().orEmpty()
      if (pin.length != 4 || pin.any { !it.isDigit() }) {
        throw CROSSxError.UserRejected
      }
      // The PIN and the value from resolveCurrentSub are sent together; resolveCurrentSub is only
      // evaluated on this path of the sign-in flow.
      val migrated = useCasesProvider(baseUrl).migrateWallet.execute(
        pin,
        resolveCurrentSub(),
      )
      CreateWalletResp(address = migrated.address, shareC = migrated.shareC)
    }
  }

  /**
   * Creates the user's wallet and keeps its password: the saved one, or a new one asked through
   * requestWalletPassword. When the user already has a wallet (-10004) its password is asked,
   * checked and saved, and the address at index 0 is given. When an older wallet waits to be
   * migrated (-10012) and migrateAutomatically is set, it is migrated with the recovery PIN asked
   * through requestMigrationPin; otherwise that error reaches the caller.
   */
  suspend fun createWalletWithAuth(
    migrateAutomatically: Boolean,
    requestMigrationPin: suspend (verify: suspend (String) -> Boolean) -> String?,
    requestWalletPassword: suspend () -> String?,
    requestExistingWalletPassword: suspend (verify: suspend (String) -> Boolean) -> String?,
    baseUrl: String = defaultBaseUrl,
  ): CreateWalletResp {
    val uc = useCasesProvider(baseUrl)
    return try {
      uc.createWallet.execute(RequireNonBlankString { requestWalletPassword() })
    } catch (e: NetworkError.ApiError) {
      when {
        e.code == -10004 -> {
          requestExistingWalletPassword { password -> uc.verifyPassword.verifyPassword(password).valid == true }
            ?: throw CROSSxError.UserRejected
          CreateWalletResp(address = uc.getAddress.execute(0).address, shareC = null)
        }
        e.code == -10012 && migrateAutomatically -> {
          val sub = resolveCurrentSub()
          val pin = requestMigrationPin { pin -> uc.verifyPin.verifyPin(sub, pin).valid == true }
            ?: throw CROSSxError.UserRejected
          val migrated = uc.migrateWallet.execute(pin, sub)
          CreateWalletResp(address = migrated.address, shareC = migrated.shareC)
        }
        else -> throw e
      }
    }
  }

  suspend fun migrateWallet(
    pin: String,
    baseUrl: String = defaultBaseUrl,
  ): MigrateWalletResp {
    // Unlike the sign-in path, the PIN is passed through without any length or digit check.
    return useCasesProvider(baseUrl).migrateWallet.execute(pin, resolveCurrentSub())
  }

  suspend fun getWalletAddress(
    index: Int? = null,
    baseUrl: String = defaultBaseUrl,
  ): GetAddressResp {
    // A null index is forwarded as is; how the gateway treats it is left to the use case.
    return useCasesProvider(baseUrl).getAddress.execute(index)
  }

  suspend fun getWalletAddresses(baseUrl: String = defaultBaseUrl): GetAddressesResp {
    return useCasesProvider(baseUrl).getAddresses.execute()
  }

  /**
   * Shows the connected wallet addresses ([getWalletAddresses]) for selection.
   * Throws [CROSSxError.UserRejected] if the user dismisses the dialog.
   */
  suspend fun selectWallet(
    activity: Activity,
    currentAddress: String? = null,
    baseUrl: String = defaultBaseUrl,
  ): SelectedWallet {
    // Entries without a usable address or index are dropped by toConnectedWalletOptions before
    // display. The lambda lets the dialog fetch the address for an index through the same baseUrl.
    val list = getWalletAddresses(baseUrl)
    val wallets = list.toConnectedWalletOptions(currentAddress)
    return when (
      val selection =
        SignInDialogCoordinator.showConnectedWalletSelection(activity, wallets) { current ->
          // "Add wallet" prepares the index after the highest one shown, then reloads the list.
          getWalletAddress((current.maxOfOrNull { it.index } ?: -1) + 1, baseUrl)
          getWalletAddresses(baseUrl).toConnectedWalletOptions(currentAddress)
        }) {
      is ConnectedWalletSelectionResult.Select ->
        SelectedWallet(address = selection.address, index = selection.index)
      // The coordinator returns null when the dialog closes without a choice; mapping that to
      // UserRejected keeps the return type non-null.
      null -> throw CROSSxError.UserRejected
    }
  }

  suspend fun withdrawWallet(
    confirmation: String = "I agree to delete my data",
    baseUrl: String = defaultBaseUrl,
  ): WithdrawWalletResp {
    // The confirmation phrase goes to the withdraw use case verbatim, so a caller passing another
    // string sends that string instead.
    return useCasesProvider(baseUrl).withdraw.execute(confirmation)
  }

  /**
   * Example: an item with address "  0xabc " and index 2 becomes option (0xabc, 2). An item with a
   * null or blank address, or a null index, is skipped, and a null addresses list yields an empty
   * list.
   */
  private fun GetAddressesResp.toConnectedWalletOptions(currentAddress: String?): List<ConnectedWalletOption> =
    addresses.orEmpty().mapNotNull { item ->
      val addr = item.address?.trim()?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
      val idx = item.index ?: return@mapNotNull null
      ConnectedWalletOption(
        address = addr,
        index = idx,
        isCurrent = addr.equals(currentAddress?.trim(), ignoreCase = true),
        name = item.name.orEmpty(),
        imageUrl = null,
      )
    }

  suspend fun signWalletMessage(
    activity: Activity,
    message: String,
    chainId: String,
    from: String? = null,
    dappName: String = "Request",
    accountName: String = "Account",
    baseUrl: String = defaultBaseUrl,
  ): SignMessageResp {
    // Only validates that chainId is not blank, throwing IllegalArgumentException otherwise; the
    // normalized value is not used further in this method.
    requireChainId(chainId)
    val uc = useCasesProvider(baseUrl)
    val trimmedFrom = from?.trim()
    val prepareParams =
      buildJsonObject {
        // from is included only when non-blank after trimming, so prepare receives just the
        // message when no signer address is given.
        if (!trimmedFrom.isNullOrEmpty()) {
          put("from", JsonPrimitive(trimmedFrom))
        }
        put("message", JsonPrimitive(message))
      }
    // The prepare call runs before the dialog, so a uuid is obtained even when the user later
    // cancels.
    val uuid = prepareUuid(uc, PrepareAction.SignMessage, prepareParams)
    // When no from address is given, the dialog shows the localized automatic-address text instead
    // of an empty field.
    val req =
      signatureMessagePresenter.build(
        dappName = dappName,
        accountName = accountName,
        accountAddress = trimmedFrom.orEmpty().ifBlank { activity.getString(R.string.crossx_confirm_auto_address) },
        message = message,
        title = activity.getString(R.string.crossx_confirm_signature_request_title),
        warningText = activity.getString(R.string.crossx_confirm_signature_warning),
        cancelButtonText = activity.getString(R.string.crossx_common_cancel),
        confirmButtonText = activity.getString(R.string.crossx_confirm_confirm_button),
      )

    val ui = confirmShow(activity, req)
    // Any result other than Confirm, such as a dismissal, ends the flow with UserRejected before
    // anything is signed.
    if (ui != ConfirmUiResult.Confirm) throw CROSSxError.UserRejected

    // The signing call reuses the uuid from prepare together with the same message text that was
    // registered.
    return uc.signMessage.execute(uuid, message, from)
  }

  suspend fun signWalletTypedData(
    activity: Activity,
    typedDataJson: String,
    chainId: String,
    from: String? = null,
    dappName: String = "Request",
    accountName: String = "Account",
    baseUrl: String = defaultBaseUrl,
  ): SignTypedDataResp {
    // Decoding accepts any JSON value, not only objects. Malformed text fails here with a
    // serialization exception before any network call.
    val typedData = JsonConfig.json.decodeFromString(JsonElement.serializer(), typedDataJson)
    return signWalletTypedData(
      activity = activity,
      typedData = typedData,
      chainId = chainId,
      from = from,
      dappName = dappName,
      accountName = accountName,
      baseUrl = baseUrl,
    )
  }

  suspend fun signWalletTypedData(
    activity: Activity,
    typedData: Eip712TypedData,
    chainId: String,
    from: String? = null,
    dappName: String = "Request",
    accountName: String = "Account",
    baseUrl: String = defaultBaseUrl,
  ): SignTypedDataResp {
    return signWalletTypedData(
      activity = activity,
      typedData = toEip712Json(typedData),
      chainId = chainId,
      from = from,
      dappName = dappName,
      accountName = accountName,
      baseUrl = baseUrl,
    )
  }

  suspend fun signWalletTypedData(
    activity: Activity,
    typedData: JsonElement,
    chainId: String,
    from: String? = null,
    dappName: String = "Request",
    accountName: String = "Account",
    baseUrl: String = defaultBaseUrl,
  ): SignTypedDataResp {
    // Chain id "0" is passed through untouched. Any other non-blank value goes through
    // normalizeToEip155ChainId, and a blank value throws IllegalArgumentException.
    val normalizedChainId = normalizeSignTypedDataChainId(chainId)
    val uc = useCasesProvider(baseUrl)
    // The presenter may issue its own RPC calls while building the dialog. Each target chain id it
    // uses is validated and normalized by requireChainId, and the calls go to the same baseUrl.
    val presenter =
      SignatureTypedDataPresenter(
        rpcCall = { request, targetChainId -> walletRpc(request, requireChainId(targetChainId), baseUrl) },
        nextRpcId = nextRpcId,
      )
    val trimmedFrom = from?.trim()
    val prepareParams =
      buildJsonObject {
        if (!trimmedFrom.isNullOrEmpty()) {
          put("from", JsonPrimitive(trimmedFrom))
        }
        put("typedData", typedData)
      }
    // As with messages, the typed data is registered with prepare before the user sees the dialog.
    val uuid = prepareUuid(uc, PrepareAction.SignTypedData, prepareParams)
    val req =
      presenter.build(
        dappName = dappName,
        accountName = accountName,
        accountAddress = trimmedFrom.orEmpty().ifBlank { activity.getString(R.string.crossx_confirm_auto_address) },
        typedData = typedData,
        chainId = normalizedChainId,
        primaryTypeLabel = activity.getString(R.string.crossx_confirm_primary_type),
        title = activity.getString(R.string.crossx_confirm_signature_request_title),
        warningText = activity.getString(R.string.crossx_confirm_signature_warning),
        cancelButtonText = activity.getString(R.string.crossx_common_cancel),
        confirmButtonText = activity.getString(R.string.crossx_confirm_confirm_button),
      )

    val ui = confirmShow(activity, req)
    if (ui != ConfirmUiResult.Confirm) throw CROSSxError.UserRejected

    // The signing call receives the normalized chain id, so "0" reaches the use case as "0".
    return uc.signTypedData.execute(uuid, typedData, normalizedChainId, from)
  }

  suspend fun signWalletTransaction(
    activity: Activity,
    unsignedTx: UnsignedTx,
    chainId: String,
    dappName: String = "Request",
    networkName: String? = null,
    estimatedFee: String? = null,
    amount: String? = null,
    baseUrl: String = defaultBaseUrl,
  ): SignTxResp {
    val uc = useCasesProvider(baseUrl)
    // This normalized id, not the hex form below, is what the nonce, gas and fee lookups and the
    // final signing call use.
    val resolvedChainId = requireChainId(chainId)
    val fromAddress = unsignedTx.from.trim()
    // A blank from fails fast with IllegalArgumentException because nonce lookup and gas
    // estimation both need the sender.
    require(fromAddress.isNotBlank()) { "unsignedTx.from is required for transaction flows" }
    // A chain id already on the transaction wins over the chainId argument; the chosen value is
    // stored in hex form on the copy.
    val effectiveChainId = normalizeToHexChainId(unsignedTx.chainId ?: resolvedChainId)
    val txWithFrom = unsignedTx.copy(chainId = effectiveChainId, from = fromAddress)
    // The nonce is resolved before gas so that eth_estimateGas is called with the nonce the
    // transaction will carry.
    var txForSigning = withResolvedNonce(txWithFrom, resolvedChainId, baseUrl)
    txForSigning = withResolvedGasAndFee(txForSigning, resolvedChainId, baseUrl)

    // The fully resolved transaction is registered, so prepare, the dialog and signing all see the
    // same nonce, gas and fee values.
    val prepareParams =
      buildJsonObject {
        put("unsignedTx", JsonConfig.json.encodeToJsonElement(UnsignedTx.serializer(), txForSigning))
      }
    val uuid = prepareUuid(uc, PrepareAction.Sign, prepareParams)

    // A missing or blank to, as in contract creation, is shown with the localized unknown-address
    // label.
    val to = unsignedTx.to?.trim().takeUnless { it.isNullOrBlank() } ?: activity.getString(R.string.crossx_confirm_unknown_address)
    val finalChainId = txWithFrom.chainId ?: resolvedChainId
    // Metadata is looked up by the hex chain id. When none is found, the symbol is empty and 18
    // decimals are assumed for fee display.
    val chainMeta = getChainMetaByChainId(finalChainId)
    val nativeSymbol = chainMeta?.nativeSymbol.orEmpty()
    // The displayed fee is computed from the resolved transaction whenever it can be, so the
    // estimatedFee argument is only a fallback.
    val displayedEstimatedFee =
      getEstmatedFee(
        unsignedTx = txForSigning,
        fallbackEstimatedFee = estimatedFee,
        nativeSymbol = nativeSymbol,
        nativeDecimals = chainMeta?.nativeDecimals ?: 18,
      )
    val approveReq =
      approvePresenter.build(
        dappName = dappName,
        to = to,
        chainId = finalChainId,
        networkName = networkName,
        estimatedFee = displayedEstimatedFee,
        gasLimit = txForSigning.gasLimit,
        gasPrice = txForSigning.gasPrice,
        maxFeePerGas = txForSigning.maxFeePerGas,
        maxPriorityFeePerGas = txForSigning.maxPriorityFeePerGas,
        from = fromAddress,
        valueWei = txForSigning.value,
        amountOverride = amount,
        title = activity.getString(R.string.crossx_confirm_approve_title),
        toLabel = activity.getString(R.string.crossx_confirm_to),
        networkLabel = activity.getString(R.string.crossx_confirm_network),
        feeLabel = activity.getString(R.string.crossx_confirm_estimated_fee),
        approveButtonText = activity.getString(R.string.crossx_confirm_approve_button),
        unknownValue = activity.getString(R.string.crossx_confirm_unknown),
        subtitleTemplate = activity.getString(R.string.crossx_confirm_approve_subtitle),
        feeFallbackTemplate = activity.getString(R.string.crossx_confirm_unknown),
        nativeSymbol = nativeSymbol,
      )

    val ui = confirmShow(activity, approveReq)
    // This dialog must return Approve, not Confirm; any other result throws UserRejected.
    if (ui != ConfirmUiResult.Approve) throw CROSSxError.UserRejected

    // Signing uses the uuid from prepare with the same resolved transaction that was registered
    // and shown.
    return uc.signTransaction.execute(uuid, txForSigning, resolvedChainId)
  }

  suspend fun signWalletTransaction(
    activity: Activity,
    unsignedTx: WalletUnsignedTransaction,
    chainId: String,
    dappName: String = "Request",
    networkName: String? = null,
    estimatedFee: String? = null,
    amount: String? = null,
    baseUrl: String = defaultBaseUrl,
  ): SignTxResp {
    // Maps the EVM variant field by field onto UnsignedTx, taking chainId from the argument. The
    // Tron variant is rejected with NotImplemented before any network call.
    return when (unsignedTx) {
      is WalletUnsignedTransaction.EvmEip155 -> signWalletTransaction(
        activity = activity,
        unsignedTx = toUnsignedTx(unsignedTx, chainId),
        chainId = chainId,
        dappName = dappName,
        networkName = networkName,
        estimatedFee = estimatedFee,
        amount = amount,
        baseUrl = baseUrl,
      )
      is WalletUnsignedTransaction.Tron -> throw CROSSxError.NotImplemented
    }
  }

  suspend fun sendWalletTransaction(
    activity: Activity,
    unsignedTx: UnsignedTx,
    chainId: String,
    dappName: String = "Request",
    networkName: String? = null,
    estimatedFee: String? = null,
    amount: String? = null,
    baseUrl: String = defaultBaseUrl,
  ): SendTxResp {
    // Resolves from, chain id, nonce, gas and fees the same way signWalletTransaction does, so
    // both flows register and show identical transaction data.
    val uc = useCasesProvider(baseUrl)
    val resolvedChainId = requireChainId(chainId)
    val fromAddress = unsignedTx.from.trim()
    require(fromAddress.isNotBlank()) { "unsignedTx.from is required for transaction flows" }
    val effectiveChainId = normalizeToHexChainId(unsignedTx.chainId ?: resolvedChainId)
    val txWithFrom = unsignedTx.copy(chainId = effectiveChainId, from = fromAddress)
    var txForSending = withResolvedNonce(txWithFrom, resolvedChainId, baseUrl)
    txForSending = withResolvedGasAndFee(txForSending, resolvedChainId, baseUrl)

    val prepareParams =
      buildJsonObject {
        put("unsignedTx", JsonConfig.json.encodeToJsonElement(UnsignedTx.serializer(), txForSending))
      }
    // Registered under the Send action; the uuid is captured by the send step passed to
    // confirmSendFlow.
    val uuid = prepareUuid(uc, PrepareAction.Send, prepareParams)

    val to = unsignedTx.to?.trim().takeUnless { it.isNullOrBlank() } ?: activity.getString(R.string.crossx_confirm_unknown_address)
    val finalChainId = txWithFrom.chainId ?: resolvedChainId
    val chainMeta = getChainMetaByChainId(finalChainId)
    val nativeSymbol = chainMeta?.nativeSymbol.orEmpty()
    val displayedEstimatedFee =
      getEstmatedFee(
        unsignedTx = txForSending,
        fallbackEstimatedFee = estimatedFee,
        nativeSymbol = nativeSymbol,
        nativeDecimals = chainMeta?.nativeDecimals ?: 18,
      )
    val approveReq =
      approvePresenter.build(
        dappName = dappName,
        to = to,
        chainId = finalChainId,
        networkName = networkName,
        estimatedFee = displayedEstimatedFee,
        gasLimit = txForSending.gasLimit,
        gasPrice = txForSending.gasPrice,
        maxFeePerGas = txForSending.maxFeePerGas,
        maxPriorityFeePerGas = txForSending.maxPriorityFeePerGas,
        from = fromAddress,
        valueWei = txForSending.value,
        amountOverride = amount,
        title = activity.getString(R.string.crossx_confirm_approve_title),
        toLabel = activity.getString(R.string.crossx_confirm_to),
        networkLabel = activity.getString(R.string.crossx_confirm_network),
        feeLabel = activity.getString(R.string.crossx_confirm_estimated_fee),
        approveButtonText = activity.getString(R.string.crossx_confirm_approve_button),
        unknownValue = activity.getString(R.string.crossx_confirm_unknown),
        subtitleTemplate = activity.getString(R.string.crossx_confirm_approve_subtitle),
        feeFallbackTemplate = activity.getString(R.string.crossx_confirm_unknown),
        nativeSymbol = nativeSymbol,
      )

    // The waiting screen carries only a title and a description; confirmSendFlow decides when it
    // appears.
    val waitingReq =
      ConfirmUiRequest.TransactionWaiting(
        title = activity.getString(R.string.crossx_confirm_waiting_title),
        description = activity.getString(R.string.crossx_confirm_waiting_description),
      )

    // 送信処理は承認後に確認フロー側から実行される
    return confirmSendFlow(
      activity,
      approveReq,
      waitingReq,
      {
        // The send step sends, waits for the receipt and builds the complete (or failed) screen.
        sendWalletTransactionCompletion(
          useCases = uc,
          uuid = uuid,
          txWithGas = txForSending,
          requestedChainId = resolvedChainId,
          baseUrl = baseUrl,
          approveReq = approveReq,
          fromValue = fromAddress,
          toValue = to,
          activity = activity,
          nativeSymbol = nativeSymbol,
          chainMeta = chainMeta,
        )
      }
    )
  }

  suspend fun sendWalletTransaction(
    activity: Activity,
    unsignedTx: WalletUnsignedTransaction,
    chainId: String,
    dappName: String = "Request",
    networkName: String? = null,
    estimatedFee: String? = null,
    amount: String? = null,
    baseUrl: String = defaultBaseUrl,
  ): SendTxResp {
    // Same conversion as the signing overload: the EVM variant becomes an UnsignedTx carrying the
    // chainId argument, and Tron throws NotImplemented.
    return when (unsignedTx) {
      is WalletUnsignedTransaction.EvmEip155 -> sendWalletTransaction(
        activity = activity,
        unsignedTx = toUnsignedTx(unsignedTx, chainId),
        chainId = chainId,
        dappName = dappName,
        networkName = networkName,
        estimatedFee = estimatedFee,
        amount = amount,
        baseUrl = baseUrl,
      )
      is WalletUnsignedTransaction.Tron -> throw CROSSxError.NotImplemented
    }
  }

  /**
   * signWalletMessage without its dialog: the message is registered with prepare and signed with
   * the wallet password saved on this device.
   */
  suspend fun signMessageWithPassword(
    message: String,
    chainId: String,
    from: String? = null,
    baseUrl: String = defaultBaseUrl,
  ): SignMessageResp {
    requireChainId(chainId)
    val uc = useCasesProvider(baseUrl)
    val trimmedFrom = from?.trim()
    val prepareParams =
      buildJsonObject {
        if (!trimmedFrom.isNullOrEmpty()) {
          put("from", JsonPrimitive(trimmedFrom))
        }
        put("message", JsonPrimitive(message))
      }
    val uuid = prepareUuid(uc, PrepareAction.SignMessage, prepareParams)
    return uc.signMessage.execute(uuid, message, from)
  }

  /** signWalletTypedData without its dialog; chain id "0" signs off-chain. */
  suspend fun signTypedDataWithPassword(
    typedData: JsonElement,
    chainId: String,
    from: String? = null,
    baseUrl: String = defaultBaseUrl,
  ): SignTypedDataResp {
    val normalizedChainId = normalizeSignTypedDataChainId(chainId)
    val uc = useCasesProvider(baseUrl)
    val trimmedFrom = from?.trim()
    val prepareParams =
      buildJsonObject {
        if (!trimmedFrom.isNullOrEmpty()) {
          put("from", JsonPrimitive(trimmedFrom))
        }
        put("typedData", typedData)
      }
    val uuid = prepareUuid(uc, PrepareAction.SignTypedData, prepareParams)
    return uc.signTypedData.execute(uuid, typedData, normalizedChainId, from)
  }

  /**
   * signWalletTransaction without its dialog: nonce, gas and fees are resolved the same way, the
   * transaction is registered with prepare and signed with the stored password.
   */
  suspend fun signTransactionWithPassword(
    unsignedTx: UnsignedTx,
    chainId: String,
    baseUrl: String = defaultBaseUrl,
  ): SignTxResp {
    val uc = useCasesProvider(baseUrl)
    val resolvedChainId = requireChainId(chainId)
    val tx = resolveTransaction(unsignedTx, resolvedChainId, baseUrl)
    val prepareParams = buildJsonObject { put("unsignedTx", JsonConfig.json.encodeToJsonElement(UnsignedTx.serializer(), tx)) }
    val uuid = prepareUuid(uc, PrepareAction.Sign, prepareParams)
    return uc.signTransaction.execute(uuid, tx, resolvedChainId)
  }

  /** sendWalletTransaction without its dialogs: resolved, prepared and sent with the stored password. */
  suspend fun sendTransactionWithPassword(
    unsignedTx: UnsignedTx,
    chainId: String,
    baseUrl: String = defaultBaseUrl,
  ): SendTxResp {
    val uc = useCasesProvider(baseUrl)
    val resolvedChainId = requireChainId(chainId)
    val tx = resolveTransaction(unsignedTx, resolvedChainId, baseUrl)
    val prepareParams = buildJsonObject { put("unsignedTx", JsonConfig.json.encodeToJsonElement(UnsignedTx.serializer(), tx)) }
    val uuid = prepareUuid(uc, PrepareAction.Send, prepareParams)
    return uc.sendTransaction.execute(uuid, tx, resolvedChainId)
  }

  /** Runs the send step, then waits for the receipt of the hash it returns. */
  suspend fun sendAndAwaitReceipt(
    chainId: String,
    timeoutMs: Long,
    pollIntervalMs: Long,
    baseUrl: String = defaultBaseUrl,
    sendTransaction: suspend () -> SendTxResp,
  ): TransactionReceipt {
    val txHash = sendTransaction().txHash.orEmpty()
    return waitForTxAndGetReceipt(txHash, requireChainId(chainId), timeoutMs, pollIntervalMs, baseUrl = baseUrl)
  }

  // The sender, hex chain id, nonce, gas and fees that every transaction flow fills in first.
  private suspend fun resolveTransaction(unsignedTx: UnsignedTx, resolvedChainId: String, baseUrl: String): UnsignedTx {
    val fromAddress = unsignedTx.from.trim()
    require(fromAddress.isNotBlank()) { "unsignedTx.from is required for transaction flows" }
    val effectiveChainId = normalizeToHexChainId(unsignedTx.chainId ?: resolvedChainId)
    val tx = withResolvedNonce(unsignedTx.copy(chainId = effectiveChainId, from = fromAddress), resolvedChainId, baseUrl)
    return withResolvedGasAndFee(tx, resolvedChainId, baseUrl)
  }

  suspend fun walletRpc(
    request: JsonRpcRequest,
    chainId: String,
    baseUrl: String = defaultBaseUrl,
  ): JsonRpcResponse {
    // Every RPC call in this class goes through here, and chainId reaches the rpc use case exactly
    // as the caller passed it.
    return useCasesProvider(baseUrl).rpc.sendRpcRequest(request, chainId)
  }

  /**
   * eth_getBalance の糖衣。
   * result は Hex Quantity 文字列 (例: "0x0", "0xde0b6b3a7640000")。
   */
  suspend fun getBalance(
    address: String,
    chainId: String,
    blockTag: String = "latest",
    baseUrl: String = defaultBaseUrl,
  ): String {
    val req =
      JsonRpcRequest(
        id = JsonPrimitive(nextRpcId()),
        jsonrpc = "2.0",
        method = "eth_getBalance",
        params =
          buildJsonArray {
            add(JsonPrimitive(address.trim()))
            add(JsonPrimitive(blockTag.trim()))
          },
      )
    // An RPC error object becomes ApiError with its code and message. A JSON null result becomes
    // DecodingFailed, and a non-primitive result makes jsonPrimitive throw
    // IllegalArgumentException.
    val resp = walletRpc(request = req, chainId = chainId, baseUrl = baseUrl)
    resp.error?.let { throw NetworkError.ApiError(code = it.code, apiMessage = it.message) }
    // The quantity string is returned undecoded, for example "0xde0b6b3a7640000" rather than a
    // number.
    return resp.result?.jsonPrimitive?.contentOrNull
      ?: throw NetworkError.DecodingFailed("RPC eth_getBalance result is null/blank")
  }

  /**
   * eth_getTransactionCount の糖衣。
   * result は Hex Quantity 文字列 (例: "0x12")。
   */
  suspend fun getNonce(
    address: String,
    chainId: String,
    blockTag: String = "pending",
    baseUrl: String = defaultBaseUrl,
  ): String {
    // With the default "pending" tag, transactions not yet in a block are counted;
    // withResolvedNonce passes the same tag explicitly.
    val req =
      JsonRpcRequest(
        id = JsonPrimitive(nextRpcId()),
        jsonrpc = "2.0",
        method = "eth_getTransactionCount",
        params =
          buildJsonArray {
            add(JsonPrimitive(address.trim()))
            add(JsonPrimitive(blockTag.trim()))
          },
      )
    // Errors map the same way as in getBalance: ApiError for an RPC error, DecodingFailed for a
    // null result.
    val resp = walletRpc(request = req, chainId = chainId, baseUrl = baseUrl)
    resp.error?.let { throw NetworkError.ApiError(code = it.code, apiMessage = it.message) }
    return resp.result?.jsonPrimitive?.contentOrNull
      ?: throw NetworkError.DecodingFailed("RPC eth_getTransactionCount result is null/blank")
  }

  /**
   * txHash のトランザクションが confirmed になるまで待ち（timeout付き）、
   * receipt (eth_getTransactionReceipt の result) を返す。
   *
   * - timeout までは pollIntervalMs 間隔でポーリングする
   * - timeout したら CROSSxError.Timeout を投げる
   *
   * confirmed の判定:
   * - receipt が null の間は polling
   * - receipt.status が "0x1" (or 0x01 系) の場合 confirmed
   * - receipt.status が "0x0" の場合は revert/失敗なので、throwOnFailedStatus=true なら例外
   * - それ以外の status は polling を続ける
   */
  suspend fun waitForTxAndGetReceipt(
    txHash: String,
    chainId: String,
    timeoutMs: Long = 30_000,
    pollIntervalMs: Long = 1_000,
    throwOnFailedStatus: Boolean = true,
    baseUrl: String = defaultBaseUrl,
  ): TransactionReceipt {
    // These checks run before any request: a blank hash, or a non-positive timeout or interval,
    // throws IllegalArgumentException.
    val normalizedTxHash = txHash.trim()
    require(normalizedTxHash.isNotBlank()) { "txHash is blank" }
    require(timeoutMs > 0) { "timeoutMs must be > 0" }
    require(pollIntervalMs > 0) { "pollIntervalMs must be > 0" }

    val receiptJson =
      try {
        // withTimeout cancels the loop, including a pending delay or RPC call, once timeoutMs
        // elapses. With the defaults that allows at most about 30 polls one second apart.
        withTimeout(timeoutMs) {
          while (true) {
            // Each poll builds a fresh request with a new id from nextRpcId.
            val req =
              JsonRpcRequest(
                id = JsonPrimitive(nextRpcId()),
                jsonrpc = "2.0",
                method = "eth_getTransactionReceipt",
                params = buildJsonArray { add(JsonPrimitive(normalizedTxHash)) },
              )
            // An RPC error stops polling at once with ApiError rather than being retried.
            val resp = walletRpc(request = req, chainId = chainId, baseUrl = baseUrl)
            resp.error?.let { err ->
              throw NetworkError.ApiError(code = err.code, apiMessage = err.message)
            }

            val receipt = resp.result
            if (receipt == null) {
              // Intervals below 100 ms are raised to 100 ms, so pollIntervalMs = 10 still waits
              // 100 ms between polls.
              delay(pollIntervalMs.coerceAtLeast(100))
              continue
            }

            // A result that is not a JSON object is treated as not ready and polled again.
            val receiptObj =
              runCatching { receipt.jsonObject }.getOrNull()
                ?: run {
                  delay(pollIntervalMs.coerceAtLeast(100))
                  continue
                }
            // A receipt object without a status field also counts as not ready.
            val status = receiptObj["status"]?.jsonPrimitive?.contentOrNull
            when {
              status == null -> {
                delay(pollIntervalMs.coerceAtLeast(100))
                continue
              }
              // isHexOne accepts forms such as "0x1", "0x01" and "1". The raw JsonElement is
              // returned so that it is decoded after the timeout block.
              status.isHexOne() -> return@withTimeout receipt
              status.isHexZero() -> {
                if (throwOnFailedStatus) {
                  // TransactionFailed is thrown inside withTimeout but is not a
                  // TimeoutCancellationException, so it reaches the caller unchanged.
                  throw CROSSxError.TransactionFailed("receipt.status=$status (txHash=$normalizedTxHash)")
                }
                return@withTimeout receipt
              }
              else -> {
                // Any other status value, for example "0x2", is treated as not final and polled
                // again.
                delay(pollIntervalMs.coerceAtLeast(100))
                continue
              }
            }
          }

          // unreachable
          @Suppress("UNREACHABLE_CODE")
          null
        }
      } catch (_: TimeoutCancellationException) {
        // Only the timeout is translated here; ApiError and TransactionFailed pass through this
        // catch untouched.
        throw CROSSxError.Timeout("txHash=$normalizedTxHash not confirmed within ${timeoutMs}ms")
      }

    // receiptJson is nullable only because of the typed null after the loop; every value returned
    // from inside the loop is non-null.
    val receiptJsonResolved =
      receiptJson
        ?: throw NetworkError.DecodingFailed("RPC eth_getTransactionReceipt result is null/blank")

    // Decoding into TransactionReceipt happens once, after polling has ended.
    return TransactionReceipt.fromJsonElement(receiptJsonResolved)
  }

  private suspend fun prepareUuid(
    uc: WalletUseCases,
    action: PrepareAction,
    params: JsonElement,
  ): String {
    // Trims the uuid and rejects a missing or blank one with DecodingFailed, so every caller gets
    // a usable uuid or an exception.
    val prepareResp = uc.prepare.execute(action, params)
    val uuid = prepareResp.uuid?.trim().orEmpty()
    if (uuid.isBlank()) throw NetworkError.DecodingFailed("Prepare API response missing uuid")
    return uuid
  }

  private suspend fun withResolvedNonce(
    unsignedTx: UnsignedTx,
    chainId: String,
    baseUrl: String,
  ): UnsignedTx {
    // A caller-supplied non-blank nonce is kept verbatim; only a missing one triggers a
    // pending-nonce lookup for the sender.
    if (!unsignedTx.nonce.isNullOrBlank()) return unsignedTx

    val fromAddress = unsignedTx.from.trim()
    require(fromAddress.isNotBlank()) { "unsignedTx.from is required to refresh nonce" }

    val freshNonce = getNonce(address = fromAddress, chainId = chainId, blockTag = "pending", baseUrl = baseUrl)

    return unsignedTx.copy(nonce = freshNonce)
  }

  /**
   * Returns the normalizeToEip155ChainId form of the trimmed id; null, empty or whitespace-only
   * input throws IllegalArgumentException.
   */
  private fun requireChainId(chainId: String?): String {
    val value = chainId?.trim().orEmpty()
    require(value.isNotBlank()) {
      "chainId is required for wallet transaction and rpc calls."
    }
    return normalizeToEip155ChainId(value)
  }

  /**
   * Same rules as requireChainId, except that "0" is returned as is without normalization.
   */
  private fun normalizeSignTypedDataChainId(chainId: String?): String {
    val value = chainId?.trim().orEmpty()
    require(value.isNotBlank()) {
      "chainId is required for signTypedData."
    }
    if (value == "0") return "0"
    return normalizeToEip155ChainId(value)
  }

  /**
   * Order matters here. The gas limit is estimated first, from a transaction that still lacks any
   * default fee fields, and only then are fees filled in.
   */
  private suspend fun withResolvedGasAndFee(
    unsignedTx: UnsignedTx,
    chainId: String,
    baseUrl: String,
  ): UnsignedTx {
    var next = unsignedTx
    // The gas limit is estimated only when blank; an estimation failure propagates as ApiError or
    // DecodingFailed.
    if (next.gasLimit.isNullOrBlank()) {
      val estimated = estimateGas(unsignedTx = next, chainId = chainId, baseUrl = baseUrl)
      next = next.copy(gasLimit = estimated)
    }

    // Example: a transaction with only gasPrice takes the legacy branch. One with gasPrice plus
    // maxFeePerGas, or with no fee field at all, takes the dynamic branch, which fills
    // maxPriorityFeePerGas and maxFeePerGas.
    val hasDynamicFeeInput = !next.maxFeePerGas.isNullOrBlank() || !next.maxPriorityFeePerGas.isNullOrBlank()
    val hasLegacyFeeInput = !next.gasPrice.isNullOrBlank()

    // maxFee/priorityFee未指定かつgasPriceのみならlegacyを優先
    if (!hasDynamicFeeInput && hasLegacyFeeInput) {
      return resolveLegacyFeeFields(unsignedTx = next)
    }

    return resolveDynamicFeeFields(unsignedTx = next, chainId = chainId, baseUrl = baseUrl)
  }

  private suspend fun resolveDynamicFeeFields(
    unsignedTx: UnsignedTx,
    chainId: String,
    baseUrl: String,
  ): UnsignedTx {
    var next = unsignedTx

    // A missing tip defaults to 1 Gwei, written as "0x3b9aca00".
    if (next.maxPriorityFeePerGas.isNullOrBlank()) {
      next = next.copy(maxPriorityFeePerGas = DYNAMIC_FIXED_PRIORITY_FEE_WEI.toHexQuantity())
    }

    if (next.maxFeePerGas.isNullOrBlank()) {
      // If the tip string can't be parsed, 1 Gwei is used for the sum while the unparsed string
      // stays on the transaction.
      val priorityWei =
        parseQuantityToBigInteger(next.maxPriorityFeePerGas)
          ?: DYNAMIC_FIXED_PRIORITY_FEE_WEI
      val latestBaseFeePerGas =
        getLatestBaseFeePerGas(
          chainId = chainId,
          baseUrl = baseUrl,
        )
      // maxFeePerGas is the latest base fee plus the tip, with no extra headroom. For example, a
      // 10 Gwei base fee and a 1 Gwei tip give 11,000,000,000 wei, stored as "0x28fa6ae00".
      val maxFeeWei = latestBaseFeePerGas.add(priorityWei)
      next = next.copy(maxFeePerGas = maxFeeWei.toHexQuantity())
    }
    return next
  }

  /**
   * Keeps a present gasPrice; otherwise fills in 2 Gwei as "0x77359400".
   */
  private fun resolveLegacyFeeFields(unsignedTx: UnsignedTx): UnsignedTx {
    if (!unsignedTx.gasPrice.isNullOrBlank()) return unsignedTx
    return unsignedTx.copy(gasPrice = LEGACY_FIXED_GAS_PRICE_WEI.toHexQuantity())
  }

  private fun getEstmatedFee(
    unsignedTx: UnsignedTx,
    fallbackEstimatedFee: String?,
    nativeSymbol: String,
    nativeDecimals: Int,
  ): String {
    // maxFeePerGas is preferred over gasPrice, so the shown fee is gasLimit times that value. For
    // example, 0x5208 gas (21000) at 2 Gwei is 42,000,000,000,000 wei, shown as 0.000042 at 18
    // decimals.
    val gasLimitWei = parseQuantityToBigInteger(unsignedTx.gasLimit)
    val txFeePerGasWei = parseQuantityToBigInteger(unsignedTx.maxFeePerGas ?: unsignedTx.gasPrice)

    if (gasLimitWei != null && txFeePerGasWei != null) {
      val totalFeeWei = gasLimitWei.multiply(txFeePerGasWei)
      return formatWeiToNativeLabel(totalFeeWei, symbol = nativeSymbol, decimals = nativeDecimals)
    }

    // The fallback string is formatted when it parses as a hex or decimal quantity and returned as
    // written otherwise; a blank or null fallback becomes "-".
    val inputFeeWei = fallbackEstimatedFee?.trim().orEmpty()
    if (inputFeeWei.isBlank()) return "-"

    val inputFeeBigInt = parseQuantityToBigInteger(inputFeeWei)
    return if (inputFeeBigInt != null) {
      formatWeiToNativeLabel(inputFeeBigInt, symbol = nativeSymbol, decimals = nativeDecimals)
    } else {
      inputFeeWei
    }
  }

  private suspend fun getLatestBaseFeePerGas(
    chainId: String,
    baseUrl: String,
  ): BigInteger {
    // The false parameter asks for transaction hashes only, instead of full transaction objects,
    // since only baseFeePerGas is read.
    val req =
      JsonRpcRequest(
        id = JsonPrimitive(nextRpcId()),
        jsonrpc = "2.0",
        method = "eth_getBlockByNumber",
        params =
          buildJsonArray {
            add(JsonPrimitive("latest"))
            add(JsonPrimitive(false))
          },
      )
    val resp = walletRpc(request = req, chainId = chainId, baseUrl = baseUrl)
    resp.error?.let {
      throw NetworkError.ApiError(code = it.code, apiMessage = it.message)
    }
    val block =
      resp.result?.jsonObject
        ?: throw NetworkError.DecodingFailed("RPC eth_getBlockByNumber result is null/blank (chainId=$chainId)")
    // Blocks without baseFeePerGas make this throw DecodingFailed, so on such chains the dynamic
    // branch fails unless the caller supplies maxFeePerGas.
    val baseFeeHex =
      block["baseFeePerGas"]?.jsonPrimitive?.contentOrNull?.trim()?.takeIf { it.isNotBlank() }
        ?: throw NetworkError.DecodingFailed(
          "RPC latest block baseFeePerGas is null/blank (chainId=$chainId)",
        )
    return parseQuantityToBigInteger(baseFeeHex)
      ?: throw NetworkError.DecodingFailed(
        "RPC latest block baseFeePerGas is invalid (chainId=$chainId, value=$baseFeeHex)",
      )
  }

  private suspend fun estimateGas(
    unsignedTx: UnsignedTx,
    chainId: String,
    baseUrl: String,
  ): String {
    // Builds the call object from every field that is non-blank after trimming. gasLimit is sent
    // under the key "gas", and any fee fields the caller supplied are included.
    val tx =
      buildJsonObject {
        put("from", JsonPrimitive(unsignedTx.from.trim()))
        unsignedTx.to?.trim()?.takeIf { it.isNotEmpty() }?.let { put("to", JsonPrimitive(it)) }
        unsignedTx.value?.trim()?.takeIf { it.isNotEmpty() }?.let { put("value", JsonPrimitive(it)) }
        unsignedTx.data?.trim()?.takeIf { it.isNotEmpty() }?.let { put("data", JsonPrimitive(it)) }
        unsignedTx.nonce?.trim()?.takeIf { it.isNotEmpty() }?.let { put("nonce", JsonPrimitive(it)) }
        unsignedTx.gasLimit?.trim()?.takeIf { it.isNotEmpty() }?.let { put("gas", JsonPrimitive(it)) }
        unsignedTx.gasPrice?.trim()?.takeIf { it.isNotEmpty() }?.let { put("gasPrice", JsonPrimitive(it)) }
        unsignedTx.maxFeePerGas?.trim()?.takeIf { it.isNotEmpty() }?.let { put("maxFeePerGas", JsonPrimitive(it)) }
        unsignedTx.maxPriorityFeePerGas?.trim()?.takeIf { it.isNotEmpty() }?.let { put("maxPriorityFeePerGas", JsonPrimitive(it)) }
      }
    val req =
      JsonRpcRequest(
        id = JsonPrimitive(nextRpcId()),
        jsonrpc = "2.0",
        method = "eth_estimateGas",
        params = buildJsonArray { add(tx) },
      )
    val resp = walletRpc(request = req, chainId = chainId, baseUrl = baseUrl)
    resp.error?.let {
      throw NetworkError.ApiError(code = it.code, apiMessage = it.message)
    }
    // The estimate is returned as the trimmed result string, without parsing, and becomes gasLimit
    // unchanged.
    return resp.result
      ?.jsonPrimitive
      ?.contentOrNull
      ?.trim()
      ?.takeIf { it.isNotBlank() }
      ?: throw NetworkError.DecodingFailed(
        "RPC eth_estimateGas result is null/blank (chainId=$chainId, from=${unsignedTx.from})",
      )
  }

  /**
   * Returns null for blank or unparseable input, leaving the Gwei value absent from the detail
   * text.
   */
  internal fun formatWeiToGweiLabel(rawWei: String?): String? {
    val value = rawWei?.trim().orEmpty()
    if (value.isBlank()) return null
    val wei = parseQuantityToBigInteger(value) ?: return null
    return formatWeiToGweiLabel(wei)
  }

  /**
   * Divides by 10^9 keeping 6 decimals rounded down; for example 1,234,567,890,123 wei gives
   * "1,234.56789 Gwei". Locale.US with fixed separators keeps the label independent of the device
   * locale.
   */
  internal fun formatWeiToGweiLabel(wei: BigInteger): String {
    val gwei = BigDecimal(wei).divide(BigDecimal.TEN.pow(9), 6, RoundingMode.DOWN)
    val symbols = DecimalFormatSymbols(Locale.US).apply {
      decimalSeparator = '.'
      groupingSeparator = ','
    }
    val formatter = DecimalFormat("#,##0.######", symbols).apply {
      roundingMode = RoundingMode.DOWN
      maximumFractionDigits = 6
      minimumFractionDigits = 0
      isGroupingUsed = true
    }
    return "${formatter.format(gwei)} Gwei"
  }

  internal fun formatWeiToNativeLabel(
    wei: BigInteger,
    symbol: String,
    decimals: Int,
  ): String {
    // decimals sets the divisor 10^decimals, and tiny amounts round down to zero. For example,
    // 999,999,999,999 wei at 18 decimals is shown as "0".
    val value = BigDecimal(wei).divide(BigDecimal.TEN.pow(decimals), 6, RoundingMode.DOWN)
    val symbols = DecimalFormatSymbols(Locale.US).apply {
      decimalSeparator = '.'
      groupingSeparator = ','
    }
    val formatter = DecimalFormat("#,##0.######", symbols).apply {
      roundingMode = RoundingMode.DOWN
      maximumFractionDigits = 6
      minimumFractionDigits = 0
      isGroupingUsed = true
    }
    val amount = formatter.format(value)
    // A blank symbol, as when chain metadata is missing, yields the bare number.
    return if (symbol.isBlank()) amount else "$amount $symbol"
  }

  /**
   * Returns null when either gasUsed or effectiveGasPrice is missing or unparseable, which the
   * send flow shows as "--".
   */
  internal fun extractActualFeeWei(receipt: TransactionReceipt): BigInteger? {
    val gasUsed = parseQuantityToBigInteger(receipt.gasUsed) ?: return null
    val effectiveGasPrice = parseQuantityToBigInteger(receipt.effectiveGasPrice) ?: return null
    return gasUsed.multiply(effectiveGasPrice)
  }

  internal fun extractReceiptStatus(receipt: TransactionReceipt): String? {
    return receipt.status
  }

  /**
   * Leading zeros after the optional prefix are allowed and case is ignored, so "0X0001" also
   * counts as one.
   */
  private fun String.isHexOne(): Boolean = Regex("^(0x)?0*1$", RegexOption.IGNORE_CASE).matches(this)

  /**
   * Matches "0x0", "0x000" and "0", but not a bare "0x", since at least one zero digit is
   * required.
   */
  internal fun String.isHexZero(): Boolean = Regex("^(0x)?0*0$", RegexOption.IGNORE_CASE).matches(this)

  /**
   * Values starting with 0x or 0X are read as hex, and anything else must be all ASCII digits. For
   * example, "0x1a" and "26" both give 26, while "1.5", "-5" and a bare "0x" give null.
   */
  internal fun parseQuantityToBigInteger(rawValue: String?): BigInteger? {
    val value = rawValue?.trim().orEmpty()
    if (value.isBlank()) return null
    if (value.startsWith("0x", ignoreCase = true)) {
      return runCatching { BigInteger(value.removePrefix("0x").removePrefix("0X"), 16) }.getOrNull()
    }
    return if (Regex("^\\d+$").matches(value)) {
      runCatching { BigInteger(value) }.getOrNull()
    } else {
      null
    }
  }

  /**
   * Produces lowercase hex without padding, so zero becomes "0x0" and 2 Gwei becomes "0x77359400".
   */
  private fun BigInteger.toHexQuantity(): String = "0x" + toString(16)

  companion object {
    // 2 Gwei (2,000,000,000 wei), used only when resolveLegacyFeeFields has to fill in a gasPrice.
    private val LEGACY_FIXED_GAS_PRICE_WEI: BigInteger = BigInteger.valueOf(2).multiply(BigInteger.TEN.pow(9))
    // 1 Gwei tip, used when maxPriorityFeePerGas is missing or, for the maxFeePerGas sum,
    // unparseable.
    private val DYNAMIC_FIXED_PRIORITY_FEE_WEI: BigInteger = BigInteger.ONE.multiply(BigInteger.TEN.pow(9))

    /**
     * Maps the EVM variant field by field onto UnsignedTx, taking chainId from the argument. The
     * Tron variant is rejected with NotImplemented before any network call.
     */
    fun toUnsignedTx(unsignedTx: WalletUnsignedTransaction, chainId: String): UnsignedTx =
      when (unsignedTx) {
        is WalletUnsignedTransaction.EvmEip155 ->
          UnsignedTx(
            chainId = chainId,
            data = unsignedTx.data,
            from = unsignedTx.from,
            gasLimit = unsignedTx.gasLimit,
            gasPrice = unsignedTx.gasPrice,
            maxFeePerGas = unsignedTx.maxFeePerGas,
            maxPriorityFeePerGas = unsignedTx.maxPriorityFeePerGas,
            nonce = unsignedTx.nonce,
            to = unsignedTx.to,
            value = unsignedTx.value,
          )
        is WalletUnsignedTransaction.Tron -> throw CROSSxError.NotImplemented
      }

    /**
     * Rebuilds the typed-data object from types, primaryType, domain and message. domainJson and
     * messageJson must each decode to a JSON object or decoding throws.
     */
    fun toEip712Json(typedData: Eip712TypedData): JsonObject =
      buildJsonObject {
        put("types", JsonConfig.json.encodeToJsonElement(typedData.types))
        put("primaryType", JsonPrimitive(typedData.primaryType))
        put(
          "domain",
          JsonConfig.json.decodeFromString(JsonObject.serializer(), typedData.domainJson),
        )
        put(
          "message",
          JsonConfig.json.decodeFromString(JsonObject.serializer(), typedData.messageJson),
        )
      }
  }
}
