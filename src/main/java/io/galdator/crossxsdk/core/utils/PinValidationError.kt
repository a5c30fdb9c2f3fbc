/*
 * Why a new six-digit wallet PIN is refused, each with the text the create-PIN sheet shows for it.
 */
package io.galdator.crossxsdk.core.utils

import androidx.annotation.StringRes
import io.galdator.crossxsdk.R

enum class PinValidationError(@StringRes val messageRes: Int) {
    InvalidLength(R.string.crossx_pin_error_invalid_length),
    InvalidCharacters(R.string.crossx_pin_error_invalid_characters),
    RepeatingDigits(R.string.crossx_pin_error_repeating_digits),
    Sequential(R.string.crossx_pin_error_sequential),
    RepeatingPattern(R.string.crossx_pin_error_repeating_pattern),
    Mismatch(R.string.crossx_pin_error_mismatch),
}
