/*
 * Chooses whether the confirm UI appears as a dialog or bottom sheet.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

enum class ConfirmPresentationMode {
    Dialog,
    BottomSheet,
}

/** The name ConfirmModalHost takes the presentation under. */
typealias ConfirmModalType = ConfirmPresentationMode
