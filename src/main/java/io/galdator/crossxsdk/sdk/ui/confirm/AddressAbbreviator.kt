/*
 * Trims a string and, if it is longer than ten characters, keeps the first six and last four
 * around "...".
 */
package io.galdator.crossxsdk.sdk.ui.confirm

internal object AddressAbbreviator {
    fun abbreviateAddress(address: String): String {
        val trimmed = address.trim()
        if (trimmed.length <= 10) return trimmed
        return "${trimmed.take(6)}...${trimmed.takeLast(4)}"
    }
}
