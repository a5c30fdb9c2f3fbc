package io.galdator.crossxsdk.sdk.ui.confirm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// 確認 UI 的請求內容，以 SerialName 區分類型
@Serializable
sealed interface ConfirmUiRequest {

    // ① 交易確認頁
    @Serializable
    @SerialName("approve_transaction")
    data class ApproveTransaction(
        val title: String,
        val subtitle: String,
        val toLabel: String,
        val toValue: String,
        val networkLabel: String,
        val networkValue: String,
        val feeLabel: String,
        val feeValue: String,
        val gasItems: List<KeyValueItem> = emptyList(),
        val fromValue: String,
        val amountValue: String,
        val approveButtonText: String,
    ) : ConfirmUiRequest

    // ② 訊息簽名頁
    @Serializable
    @SerialName("signature_request_message")
    data class SignatureRequestMessage(
        val title: String,
        val dappName: String,
        val accountName: String,
        val accountAddress: String,
        val warningText: String,
        val message: String,
        val cancelButtonText: String,
        val confirmButtonText: String,
    ) : ConfirmUiRequest

    // ③ Typed Data 簽名頁
    @Serializable
    @SerialName("signature_request_typed_data")
    data class SignatureRequestTypedData(
        val title: String,
        val dappName: String,
        val accountName: String,
        val accountAddress: String,
        val warningText: String,
        val items: List<KeyValueItem>,
        val cancelButtonText: String,
        val confirmButtonText: String,
    ) : ConfirmUiRequest

    // ④ 交易完成收據頁
    @Serializable
    @SerialName("transaction_complete")
    data class TransactionComplete(
        val title: String,
        val items: List<KeyValueItem>,
        val isFailed: Boolean = false,
        val totalLabel: String,
        val totalValue: String,
        val doneButtonText: String,
        val txHashLabel: String? = null,
        val txHashValue: String? = null,
    ) : ConfirmUiRequest

    // ⑤ 交易等待頁
    @Serializable
    @SerialName("transaction_waiting")
    data class TransactionWaiting(
        val title: String,
        val description: String,
    ) : ConfirmUiRequest
}
