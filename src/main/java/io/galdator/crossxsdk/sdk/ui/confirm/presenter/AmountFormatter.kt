/*
 * Turns chain IDs and wei amounts from strings into display text. Each method trims its input and
 * returns null for blank or unparsable values instead of throwing. Hex input is recognised by a 0x
 * prefix in either case. The amount formatters divide with truncation at a fixed scale, then print
 * with a fixed US pattern, so the output doesn't depend on the device locale. formatGwei parses
 * through parseBigInteger, but formatWei has its own parse.
 */
package io.galdator.crossxsdk.sdk.ui.confirm.presenter

import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Amount formatting utilities.
 * All formatting uses .DOWN rounding and en_US locale.
 */

object AmountFormatter {
    /**
     * Normalize chain ID to decimal string.
     * - "0x737" -> "1847" (hex to decimal)
     * - "eip155:1847" -> "1847" (CAIP-2 prefix stripped)
     * - "1847" -> "1847" (already decimal)
     */
    fun normalizeChainId(value: String?): String? {
        val trimmed = value?.trim().orEmpty()
        // Null, empty and whitespace-only input all return null.
        if (trimmed.isBlank()) return null

        // CAIP-2 format: eip155:1847
        if (trimmed.startsWith("eip155:", ignoreCase = true)) {
            val decimal = trimmed.substringAfter(':').trim()
            // Only the text after the first colon is kept, and it must be all digits, so
            // "eip155:0x737" returns null and is not converted.
            return if (decimal.matches(Regex("^\\d+$"))) decimal else null
        }

        // Hex format: 0x737
        if (trimmed.startsWith("0x", ignoreCase = true)) {
            return runCatching {
                val hex = trimmed.removePrefix("0x").removePrefix("0X")
                // An empty or non-hex remainder makes BigInteger throw, and runCatching turns that
                // into null. For example, a bare "0x" or "0xZZ" gives null.
                BigInteger(hex, 16).toString(10)
            }.getOrNull()
        }

        // Already decimal
        return if (trimmed.matches(Regex("^\\d+$"))) trimmed else null
    }

    /**
     * Format wei to human-readable amount.
     * - 0.0001 precision
     * - .DOWN rounding
     * - en_US locale
     * - 1,234.5678 TOKEN format
     */
    fun formatWei(valueString: String?, symbol: String): String? {
        val trimmed = valueString?.trim().orEmpty()
        if (trimmed.isBlank()) return null

        // Parse BigInteger
        val bigInt = runCatching {
            if (trimmed.startsWith("0x", ignoreCase = true)) {
                BigInteger(trimmed.removePrefix("0x").removePrefix("0X"), 16)
            } else {
                // Any string without a 0x prefix goes straight to BigInteger, so a leading sign is
                // accepted here. A failed parse makes formatWei return null through the elvis.
                BigInteger(trimmed)
            }
        }.getOrNull() ?: return null

        // Convert to decimal with 18 decimal places
        val decimal = BigDecimal(bigInt)
            .divide(BigDecimal.TEN.pow(18), 4, RoundingMode.DOWN)

        // en_US locale with . decimal separator
        val symbols = DecimalFormatSymbols(Locale.US).apply {
            decimalSeparator = '.'
            groupingSeparator = ','
        }

        // #,##0.#### pattern (min 0, max 4 decimals, with grouping)
        val formatter = DecimalFormat("#,##0.####", symbols).apply {
            roundingMode = RoundingMode.DOWN
            maximumFractionDigits = 4
            minimumFractionDigits = 0
            isGroupingUsed = true
        }

        // The quotient already has scale 4, so the formatter only drops trailing zeros and adds
        // grouping. For example, 1234500000000000000000 wei becomes 1234.5000 and prints as
        // 1,234.5, while 123456789 wei truncates to 0.0000 and prints as 0.
        val formatted = formatter.format(decimal)
        // A blank symbol gives the bare number with no trailing space.
        return if (symbol.isBlank()) formatted else "$formatted $symbol"
    }

    /**
     * Format wei to Gwei with 2 decimal precision.
     * - 1e18 wei = 1e9 gwei
     * - 2 decimal places, .DOWN rounding
     * - en_US locale
     * - 25.5 Gwei format
     */
    fun formatGwei(valueString: String?): String? {
        // Unlike formatWei, this parses through parseBigInteger, so a decimal string with a sign
        // or any non-digit returns null.
        val bigInt = parseBigInteger(valueString) ?: return null

        // Convert to Gwei (1 Gwei = 1e9 wei), keeping 2 decimal places
        val decimal = BigDecimal(bigInt)
            .divide(BigDecimal.TEN.pow(9), 2, RoundingMode.DOWN)

        // en_US locale with . decimal separator
        val symbols = DecimalFormatSymbols(Locale.US).apply {
            decimalSeparator = '.'
            groupingSeparator = ','
        }

        // #,##0.## pattern (min 0, max 2 decimals, with grouping)
        val formatter = DecimalFormat("#,##0.##", symbols).apply {
            roundingMode = RoundingMode.DOWN
            maximumFractionDigits = 2
            minimumFractionDigits = 0
            isGroupingUsed = true
        }

        // For example, 25500000000 wei becomes 25.50 after the scale-2 division and prints as 25.5
        // Gwei, while 1 wei becomes 0.00 and prints as 0 Gwei.
        val formatted = formatter.format(decimal)
        return "$formatted Gwei"
    }

    /**
     * Parse string to BigInteger (handles both decimal and hex).
     */
    fun parseBigInteger(valueString: String?): BigInteger? {
        val trimmed = valueString?.trim().orEmpty()
        if (trimmed.isBlank()) return null

        return when {
            trimmed.startsWith("0x", ignoreCase = true) -> {
                runCatching { BigInteger(trimmed.removePrefix("0x").removePrefix("0X"), 16) }.getOrNull()
            }
            // The digit-only check sends signs, spaces and decimal points to null before
            // BigInteger sees them.
            trimmed.matches(Regex("^\\d+$")) -> {
                runCatching { BigInteger(trimmed) }.getOrNull()
            }
            else -> null
        }
    }
}
