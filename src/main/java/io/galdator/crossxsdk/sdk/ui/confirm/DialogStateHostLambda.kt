/*
 * Lets one dialog show a sequence of confirmation screens by swapping the request held in shared
 * state instead of building a new dialog. Whoever owns modelState writes a new request, and this
 * host draws it through ConfirmModalHost with the same callback and modal type.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Stateful host Lambda expression that renders the confirmation modal content.
 *
 * Unlike [DialogContentHostLambda], this composable reads the model from a [MutableState],
 * so it recomposes when the model is updated.
 *
 * @property modelState [MutableState] wrapping the [ConfirmUiRequest] for observation
 * @property onResult Callback that receives the user's interaction result as a [ConfirmUiResult]
 * @property type The [ConfirmModalType] passed on to the modal host
 */
internal class DialogStateHostLambda(
    private val modelState: MutableState<ConfirmUiRequest>,
    private val onResult: (ConfirmUiResult) -> Unit,
    private val type: ConfirmModalType
) {
    /**
     * As an operator, invoke lets an instance be called like a composable lambda, for example
     * host().
     */
    @Composable
    operator fun invoke() {
        FixedFontScaleTheme {
            // Reading modelState.value during composition subscribes this scope to the state, so
            // writing a new request redraws the modal.
            ConfirmModalHost(
                model = modelState.value,
                onResult = onResult,
                type = type
            )
        }
    }
}
