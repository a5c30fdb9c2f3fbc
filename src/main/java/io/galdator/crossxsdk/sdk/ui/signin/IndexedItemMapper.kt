/*
 * Returns transform applied to the element at an index; an out-of-range index throws.
 */
package io.galdator.crossxsdk.sdk.ui.signin

internal class IndexedItemMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return transform(items[index])
    }
}
