/*
 * Holds the outcome of a recovery PIN check: the error text, whether entry is locked, and optional
 * failure details.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import io.galdator.crossxsdk.core.types.MigrationPinFailureInfo

internal data class RecoverPinValidationResult(
    val errorMessage: String = "Incorrect PIN",
    val isLocked: Boolean = false,
    val failureInfo: MigrationPinFailureInfo? = null
)

/** The SDK context names the same PIN check outcome PinValidationResult. */
internal typealias PinValidationResult = RecoverPinValidationResult
