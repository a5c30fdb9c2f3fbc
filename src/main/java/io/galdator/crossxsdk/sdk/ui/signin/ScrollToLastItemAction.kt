/*
 * When the flag is set, jumps the lazy list without animation to the index equal to the item
 * count.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.foundation.lazy.LazyListState

internal class ScrollToLastItemAction(
    private val scrollToEnd: Boolean,
    private val listState: LazyListState,
    private val items: List<Any?>
) {

    suspend fun scroll() {
        if (scrollToEnd) {
            listState.scrollToItem(items.size)
        }
    }

}
