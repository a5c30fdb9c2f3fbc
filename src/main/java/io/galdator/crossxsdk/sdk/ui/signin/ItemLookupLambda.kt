/*
 * Reads the element at an index, throwing if it is out of range, and always returns null.
 */
package io.galdator.crossxsdk.sdk.ui.signin

internal class ItemLookupLambda(
    private val encodeFunction: WalletKeyFunction,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
