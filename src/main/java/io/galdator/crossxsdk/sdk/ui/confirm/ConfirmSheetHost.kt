/*
 * The hosts ConfirmDialogCoordinator puts in its windows, all drawn by ConfirmModalHost: one for a
 * dialog, one for a bottom sheet in a given container colour, and the state-driven forms that
 * follow a MutableState as showSendFlow moves through its screens. ConfirmUiTokens holds the
 * window values they share.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import io.galdator.crossxsdk.core.types.SDKThemeMode
import io.galdator.crossxsdk.sdk.ui.theme.ThemeState

internal object ConfirmUiTokens {
    // Dim behind a centered dialog.
    const val DialogScrimAlpha = 0.6f

    // The sheet paints the theme's background; the system flag counts only in System mode.
    fun sheetContainerColor(isDark: Boolean): Color = when (ThemeState.themeMode) {
        SDKThemeMode.Light -> ThemeState.lightPalette.bg
        SDKThemeMode.Dark -> ThemeState.darkPalette.bg
        SDKThemeMode.System -> if (isDark) ThemeState.darkPalette.bg else ThemeState.lightPalette.bg
    }
}

@Composable
internal fun ConfirmSheetHost(request: ConfirmUiRequest, onResult: (ConfirmUiResult) -> Unit) {
    ConfirmModalHost(request = request, onResult = onResult, type = ConfirmModalType.Dialog)
}

@Composable
internal fun ConfirmHost(requestState: MutableState<ConfirmUiRequest>, onResult: (ConfirmUiResult) -> Unit) {
    ConfirmSheetHost(request = requestState.value, onResult = onResult)
}

@Composable
internal fun ConfirmSheetContainer(
    request: ConfirmUiRequest,
    presentationMode: ConfirmPresentationMode,
    containerColor: Color,
    onResult: (ConfirmUiResult) -> Unit,
) {
    ConfirmModalHost(request = request, onResult = onResult, type = presentationMode, containerColor = containerColor)
}

@Composable
internal fun ConfirmSheetContainer(
    requestStateData: MutableState<ConfirmUiRequest>,
    presentationMode: ConfirmPresentationMode,
    containerColor: Color,
    onResult: (ConfirmUiResult) -> Unit,
) {
    ConfirmSheetContainer(requestStateData.value, presentationMode, containerColor, onResult)
}
