/*
 * Builds lock-status text: formatLockMessage picks a message and, for a positive retryAfter,
 * passes it through formatTime to show a local clock time.
 */
package io.galdator.crossxsdk.core.utils

import io.galdator.crossxsdk.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object TimeFormatUtils {
    /**
     * Format the Unix timestamp as the local time (HH:mm:ss)
     */
    fun formatTime(timestamp: Long): String {
        // If the timestamp is in seconds (10 digits), multiply by 1000 to convert to milliseconds
        val timestampMs = if (timestamp < 1000000000000L) timestamp * 1000 else timestamp
        // A new SimpleDateFormat per call avoids sharing an instance of that non-thread-safe
        // class, and the output uses the device's default time zone.
        return SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(timestampMs))
    }

    /**
     * Format the lock time message.
     * When retryAfter is > 0, show the specific unlocking time; otherwise, prompt the user to retry later.
     */
    fun formatLockMessage(retryAfter: Long): String =
        if (retryAfter > 0) {
            // Both ids resolve through ResourceMessages, so the wording depends on whether its
            // appContext is set.
            ResourceMessages.formatMessage(R.string.crossx_signin_recover_wallet_pin_available_from, formatTime(retryAfter))
        } else {
            ResourceMessages.formatMessage(R.string.crossx_signin_recover_wallet_pin_locked_message)
        }
}
