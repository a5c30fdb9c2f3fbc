/*
 * Packages a fixed request, a result callback and a modal type into an object that can be called
 * like a composable. Calling it renders ConfirmModalHost under FixedFontScaleTheme. The model is a
 * plain value captured at construction, so the content it shows never changes for the life of the
 * instance.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import androidx.compose.runtime.Composable

/**
 * Lambda expression that hosts a confirmation modal dialog within the SDK.
 *
 * @property model The [ConfirmUiRequest] model containing the data to display
 * @property onResult Callback that receives the user's interaction result as a [ConfirmUiResult]
 * @property type The [ConfirmModalType] passed on to the modal host
 */
internal class DialogContentHostLambda(
    private val model: ConfirmUiRequest,
    private val onResult: (ConfirmUiResult) -> Unit,
    private val type: ConfirmModalType
) {

    /**
     * Invokes the composable content for the dialog host.
     *
     * Wraps the confirmation modal in [FixedFontScaleTheme] and delegates to [ConfirmModalHost]
     * to display the given model.
     */
    @Composable
    operator fun invoke() {
        FixedFontScaleTheme {
            // onResult is passed through unchanged, so every user result goes straight to the
            // caller's callback without being filtered here.
            ConfirmModalHost(
                model = model,
                onResult = onResult,
                type = type
            )
        }
    }
}
