/*
 * Provides an inline helper that requires a caller-supplied string to be non-blank.
 */
package io.galdator.crossxsdk.sdk.internal

import io.galdator.crossxsdk.core.types.CROSSxError

// --- Helpers ----------------------------------------------------------

/** Returns the trimmed result of [block]; a null or blank result is
 *  translated into a `CROSSxError.UserRejected`. */
internal inline fun nonBlankResult(block: () -> String?): String {
    val r = block()
    // A result of "  abc " returns "abc", while null or "   " throws UserRejected.
    return r?.trim()?.takeIf { it.isNotEmpty() }
        ?: throw CROSSxError.UserRejected
}
