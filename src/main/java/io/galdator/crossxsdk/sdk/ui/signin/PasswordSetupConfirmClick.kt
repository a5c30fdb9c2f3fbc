/*
 * Turns one button's clicks into a three-step sequence using two shared MutableState flags: the
 * first click shows the notice, the second marks it confirmed, and only the third calls onConfirm.
 * The first two steps may also scroll the content further down.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PasswordSetupConfirmClick(
    private val onConfirm: () -> Unit,
    private val noticeShown: MutableState<Boolean>,
    private val shouldScroll: Boolean,
    private val scrollState: ScrollState,
    private val scope: CoroutineScope,
    private val scrollDistance: Int,
    private val noticeConfirmed: MutableState<Boolean>,
) : () -> Unit {
    // Each click advances one step; only the last step calls onConfirm.
    override fun invoke() {
        if (!noticeShown.value) {
            noticeShown.value = true
            // Scrolling is skipped when the content already fits (maxValue 0). Otherwise the
            // target is capped at maxValue: with value 300, distance 200 and max 400, it animates
            // to 400, not 500.
            if (shouldScroll && scrollState.maxValue != 0) {
                scope.launch {
                    scrollState.animateScrollTo((scrollState.value + scrollDistance).coerceAtMost(scrollState.maxValue))
                }
            }
        } else if (!noticeConfirmed.value) {
            noticeConfirmed.value = true
            if (shouldScroll && scrollState.maxValue != 0) {
                scope.launch {
                    scrollState.animateScrollTo((scrollState.value + scrollDistance).coerceAtMost(scrollState.maxValue))
                }
            }
        } else {
            onConfirm()
        }
    }
}
