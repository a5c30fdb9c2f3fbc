/*
 * Wraps a step scroll as a plain no-argument callback and launches the suspending animation in the
 * caller's coroutine scope.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

	// Scrolls down by one step, clamped to the end of the content.
	class ScrollByStepLambda(
		private val scrollState: ScrollState,
		private val deltaPx: Int,
		private val coroutineScope: CoroutineScope,
	) : () -> Unit {
		override fun invoke() {
			coroutineScope.launch {
				// For example, value 150 with delta 92 and maxValue 200 gives a target of 200, not
				// 242.
				val target = (scrollState.value + deltaPx)
					.coerceAtMost(scrollState.maxValue)
				scrollState.animateScrollTo(target)
			}
		}
	}
