/*
 * Runs a suspending supplier and returns its trimmed text, throwing UserRejected when the result
 * is null or only whitespace.
 */
package io.galdator.crossxsdk.sdk.internal

import io.galdator.crossxsdk.core.types.CROSSxError

internal class RequireNonBlankString(
    private val block: suspend () -> String?,
) {
    suspend operator fun invoke(): String =
        block()
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?: throw CROSSxError.UserRejected
}
