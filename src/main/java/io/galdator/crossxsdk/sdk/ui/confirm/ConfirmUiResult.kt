/*
 * The outcomes a confirm screen can report when it closes.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

internal enum class ConfirmUiResult {
    Close,
    Cancel,
    Approve,
    Confirm,
    Done,
}
