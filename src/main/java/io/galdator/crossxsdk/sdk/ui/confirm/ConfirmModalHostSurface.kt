/*
 * Wraps ConfirmModalHostContent in a full-screen transparent Box and a Surface with no elevation.
 * The panel sits at the bottom edge for sheets and in the centre for dialogs. Every size, shape
 * and flag value comes in through the constructor, and invoke must run inside composition.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Holds the values computed by ConfirmModalHost, so the composable tree is emitted by calling
 * invoke on an instance.
 */
class ConfirmModalHostSurface(
    private val bottomSheet: Boolean,
    private val modifier: Modifier,
    private val shape: RoundedCornerShape,
    private val contentModifier: Modifier,
    private val request: ConfirmUiRequest,
    private val wideApprove: Boolean,
    private val onResult: (ConfirmUiResult) -> Unit,
    private val wideComplete: Boolean,
    private val containerColor: Color,
) {
    @Composable
    operator fun invoke() {
        // The Box fills the whole screen so that contentAlignment decides where the Surface sits,
        // and the transparent background leaves whatever is behind it visible.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Transparent),
            contentAlignment = if (bottomSheet) Alignment.BottomCenter else Alignment.Center
        ) {
            // Takes the outer size modifier and the shape, and paints containerColor with no
            // shadow.
            Surface(
                modifier = modifier,
                shape = shape,
                color = containerColor,
                tonalElevation = 0.dp,
                shadowElevation = 0.dp
            ) {
                // contentModifier applies the clip, and for dialogs the border, inside the
                // Surface.
                ConfirmModalHostContent(
                    modifier = contentModifier,
                    request = request,
                    wideApprove = wideApprove,
                    onResult = onResult,
                    wideComplete = wideComplete
                )
            }
        }
    }
}
