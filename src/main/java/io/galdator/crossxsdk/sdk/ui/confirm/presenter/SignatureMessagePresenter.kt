/*
 * Packs an already-resolved dapp name, account, message and localized strings into a signature
 * request model without transforming any of them.
 */
package io.galdator.crossxsdk.sdk.ui.confirm.presenter

import io.galdator.crossxsdk.sdk.ui.confirm.ConfirmUiRequest

/**
 * UI presenter for signature requests.
 *
 * - Builds [ConfirmUiRequest.SignatureRequestMessage] from resolved display values and strings.
 */
internal class SignatureMessagePresenter {
    fun build(
        dappName: String,
        accountName: String,
        accountAddress: String,
        message: String,
        title: String,
        warningText: String,
        cancelButtonText: String,
        confirmButtonText: String,
    ): ConfirmUiRequest.SignatureRequestMessage {
        // Values pass through untrimmed and unchecked, so callers own any formatting such as
        // shortening the address.
        return ConfirmUiRequest.SignatureRequestMessage(
            title = title,
            dappName = dappName,
            accountName = accountName,
            accountAddress = accountAddress,
            warningText = warningText,
            message = message,
            cancelButtonText = cancelButtonText,
            confirmButtonText = confirmButtonText,
        )
    }
}
