/*
 * Turns address strings and typed-data JSON into short display text and label/value rows for
 * confirm sheets. typedDataToKeyValueItems reads the primaryType and message fields, and each
 * message value passes through formatTypedDataDisplayValue, which only rewrites deadlines.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * UX formatting helpers for showing addresses and typed data details in confirm sheets.
 */

internal fun String.shortAddress(count: Int = 4): String {
    val v = trim()
    val isHex = v.take(2).equals("0x", ignoreCase = true)
    // Hex strings of nine or more characters take the shortened form; other text up to 12
    // characters is kept whole, and longer text keeps its first 5 and last 4 characters, so
    // "abcdefghijklmnop" becomes "abcde..mnop".
    return if (isHex && v.length >= 9) {
        "0x${v.substring(2, count + 1)}..${v.takeLast(count)}"
    } else {
        // Non-hex or already short addresses: show a light middle truncation.
        if (v.length <= 12) v else v.take(5) + ".." + v.takeLast(4)
    }
}

/**
 * Non-hex input is returned untrimmed.
 */
internal fun String.displayAccountAddress(): String =
    if (trim().startsWith("0x", ignoreCase = true)) shortAddress(count = 6) else this
internal fun typedDataToKeyValueItems(
    typedData: JsonElement,
    primaryTypeLabel: String,
): List<KeyValueItem> {
    // Input that is not a JSON object yields no rows.
    val obj = runCatching { typedData.jsonObject }.getOrNull() ?: return emptyList()
    val primaryType = obj["primaryType"]?.jsonPrimitive?.contentOrNull
    val message = obj["message"]?.let { runCatching { it.jsonObject }.getOrNull() }

    val items = mutableListOf<KeyValueItem>()
    if (!primaryType.isNullOrBlank()) {
        items.add(KeyValueItem(primaryTypeLabel, primaryType))
    }
    if (message != null) {
        // Sorting by key gives alphabetical rows whatever the JSON field order.
        message.entries.sortedBy { it.key }.forEach { (k, v) ->
            val vv = runCatching { v.jsonPrimitive.contentOrNull }.getOrNull() ?: v.toString()
            items.add(
                KeyValueItem(
                    k,
                    formatTypedDataDisplayValue(key = k, value = vv),
                    copyable = vv.startsWith("0x") && vv.length >= 10,
                )
            )
        }
    }
    return items
}

private fun formatTypedDataDisplayValue(
    key: String,
    value: String,
): String {
    if (!key.equals("deadline", ignoreCase = true)) return value
    // Numeric deadlines are Unix seconds, scaled to milliseconds and shown in the default time
    // zone; anything else is shown unchanged.
    val seconds = value.trim().toLongOrNull() ?: return value
    val formatter = SimpleDateFormat("M/d/yyyy, h:mm:ssa", Locale.US)
    return formatter.format(Date(seconds * 1000L))
}
