/*
 * The outcomes a confirm screen can report when it closes.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

enum class ConfirmUiResult {
    Close,
    Cancel,
    Approve,
    Confirm,
    Done,
}

/** The name the modals report their taps under. */
typealias ModalAction = ConfirmUiResult
