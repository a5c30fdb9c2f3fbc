/*
 * Calls a suspend validation for the address, setting the loading flag around it. A non-null
 * result is stored and the error text cleared; a null result hands the address to onError instead.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.runtime.MutableState

internal class LoadingActionRunner(
    private val action: suspend (String) -> RecoverPinValidationResult?,
    private val address: String,
    private val onError: (String) -> Unit,
    private val isLoading: MutableState<Boolean>,
    private val errorText: MutableState<String>,
    private val result: MutableState<RecoverPinValidationResult?>
) {

    suspend fun run() {
        isLoading.value = true
        val value = action(address)
        if (value != null) {
            errorText.value = ""
            result.value = value
        } else {
            onError(address)
        }
        isLoading.value = false
    }

}
