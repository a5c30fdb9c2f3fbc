/*
 * Turns raw transaction parameters into a display-ready approval model. It first looks up chain
 * metadata to pick the native symbol and decimals, then normalizes the network, fee, gas rows and
 * amount through private helpers. Each helper returns null or a fallback on unparseable input
 * instead of throwing. Quantities are accepted as 0x-hex or decimal digits; wei values are scaled
 * down with truncation and printed with US separators. build is the only entry point, and the
 * helpers keep no state, so one presenter can serve any number of calls.
 */
package io.galdator.crossxsdk.sdk.ui.confirm.presenter

import io.galdator.crossxsdk.core.utils.getChainMetaByChainId
import io.galdator.crossxsdk.sdk.ui.confirm.ConfirmUiRequest
import io.galdator.crossxsdk.sdk.ui.confirm.KeyValueItem
import io.galdator.crossxsdk.sdk.ui.confirm.shortAddress
import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * UI presenter for transaction approval.
 *
 * - Maps low-level transaction params into an [ConfirmUiRequest.ApproveTransaction] model for rendering.
 * - Normalizes wei-based native amounts into a readable label.
 */
internal class ApproveTransactionPresenter {
    /**
     * Builds the approval model. A non-empty [amountOverride] takes precedence over the
     * native amount derived from [valueWei].
     */
    fun build(
        dappName: String,
        to: String,
        chainId: String?,
        networkName: String?,
        estimatedFee: String?,
        gasLimit: String?,
        gasPrice: String?,
        maxFeePerGas: String?,
        maxPriorityFeePerGas: String?,
        from: String,
        valueWei: String?,
        amountOverride: String?,
        title: String,
        toLabel: String,
        networkLabel: String,
        feeLabel: String,
        approveButtonText: String,
        unknownValue: String,
        subtitleTemplate: String,
        feeFallbackTemplate: String,
        nativeSymbol: String = "CROSS",
    ): ConfirmUiRequest.ApproveTransaction {
        // An unknown or null chainId leaves chain null, so the symbol falls back to the
        // nativeSymbol parameter and the decimals to 18.
        val chain = getChainMetaByChainId(chainId)
        val resolvedNativeSymbol = chain?.nativeSymbol ?: nativeSymbol
        val resolvedNativeDecimals = chain?.nativeDecimals ?: 18
        val normalizedNetwork =
            normalizeNetworkValue(
                networkName = networkName,
                chainId = chainId,
                chainName = chain?.name,
                unknownValue = unknownValue,
            )
        val normalizedFee = normalizeEstimatedFee(estimatedFee, feeFallbackTemplate)
        val gasRows = buildGasItems(
            gasLimit = gasLimit,
            gasPrice = gasPrice,
            maxFeePerGas = maxFeePerGas,
            maxPriorityFeePerGas = maxPriorityFeePerGas,
        )
        // subtitleTemplate needs a format specifier that consumes dappName, such as "%s". A blank
        // amountOverride counts as absent. The amount becomes "-" when valueWei is missing or
        // cannot be parsed.
        return ConfirmUiRequest.ApproveTransaction(
            title = title,
            subtitle = String.format(subtitleTemplate, dappName),
            toLabel = toLabel,
            toValue = to.trim(),
            networkLabel = networkLabel,
            networkValue = normalizedNetwork,
            feeLabel = feeLabel,
            feeValue = normalizedFee,
            gasItems = gasRows,
            fromValue = from.shortAddress(),
            amountValue = amountOverride?.trim()?.takeIf { it.isNotEmpty() }
                ?: formatNativeAmountWei(valueWei, resolvedNativeSymbol, resolvedNativeDecimals) ?: "-",
            approveButtonText = approveButtonText,
        )
    }

    private fun normalizeNetworkValue(
        networkName: String?,
        chainId: String?,
        chainName: String?,
        unknownValue: String,
    ): String {
        // A blank networkName is treated as absent, so the fallback chain below moves on to the
        // chain metadata.
        val rawName =
            networkName
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
        val fromName =
            rawName?.let { raw ->
                val normalized = raw.replace(Regex("^chainId\\s*:\\s*", RegexOption.IGNORE_CASE), "")
                // A label like "chainId: 0x1" is stripped to "0x1". If that matches known chain
                // metadata, its name wins. Otherwise the label is converted to decimal "1", or
                // kept as stripped text if it is not a chain id at all.
                getChainMetaByChainId(normalized)?.name ?: chainIdToDecimalString(normalized) ?: normalized
            }
        val fromChain = chainIdToDecimalString(chainId)
        // Priority is an explicit networkName, then the metadata name for chainId, then chainId as
        // a decimal, then unknownValue.
        return fromName ?: chainName ?: fromChain ?: unknownValue
    }

    private fun chainIdToDecimalString(chainId: String?): String? {
        val value = chainId?.trim().orEmpty()
        if (value.isBlank()) return null

        // Three forms are accepted, and "eip155:137", "0x89" and "137" all give "137". Anything
        // else yields null, including a non-numeric eip155 suffix or bad hex.
        val dec = when {
            value.startsWith("eip155:", ignoreCase = true) -> {
                val number = value.substringAfter(':').trim()
                number.takeIf { it.matches(Regex("^\\d+$")) }
            }
            value.startsWith("0x", ignoreCase = true) -> {
                // BigInteger throws on empty or non-hex digits, as with a bare "0x". runCatching
                // turns that failure into null.
                runCatching { BigInteger(value.removePrefix("0x").removePrefix("0X"), 16).toString(10) }.getOrNull()
            }
            value.matches(Regex("^\\d+$")) -> value
            else -> null
        }
        return dec
    }

    /**
     * The literal "unknown", in any letter case, is treated like a missing fee. In that case
     * feeFallbackTemplate is returned as is, unformatted.
     */
    private fun normalizeEstimatedFee(
        estimatedFee: String?,
        feeFallbackTemplate: String,
    ): String =
        estimatedFee
            ?.trim()
            ?.takeIf { it.isNotEmpty() && !it.equals("unknown", ignoreCase = true) }
            ?: feeFallbackTemplate

    private fun buildGasItems(
        gasLimit: String?,
        gasPrice: String?,
        maxFeePerGas: String?,
        maxPriorityFeePerGas: String?,
    ): List<KeyValueItem> {
        val normalizedGasLimit = formatQuantity(gasLimit)
        val normalizedGasPrice = formatWeiToGweiLabel(gasPrice)
        val normalizedMaxFeePerGas = formatWeiToGweiLabel(maxFeePerGas)
        val normalizedMaxPriorityFeePerGas = formatWeiToGweiLabel(maxPriorityFeePerGas)

        // If either EIP-1559 field is present, the 1559 layout is used and gasPrice is ignored
        // even when given. The legacy layout shows Gas Price then Gas Limit. Values that fail to
        // parse drop their row, so the list can be empty.
        val is1559 = !normalizedMaxFeePerGas.isNullOrBlank() || !normalizedMaxPriorityFeePerGas.isNullOrBlank()
        return buildList {
            if (is1559) {
                if (normalizedMaxPriorityFeePerGas != null) {
                    add(KeyValueItem(label = "Max Priority Fee", value = normalizedMaxPriorityFeePerGas))
                }
                if (normalizedMaxFeePerGas != null) {
                    add(KeyValueItem(label = "Max Gas Fee", value = normalizedMaxFeePerGas))
                }
                if (normalizedGasLimit != null) {
                    add(KeyValueItem(label = "Gas Limit", value = normalizedGasLimit))
                }
            } else {
                if (normalizedGasPrice != null) {
                    add(KeyValueItem(label = "Gas Price", value = normalizedGasPrice))
                }
                if (normalizedGasLimit != null) {
                    add(KeyValueItem(label = "Gas Limit", value = normalizedGasLimit))
                }
            }
        }
    }

    private fun formatWeiToGweiLabel(raw: String?): String? {
        // Example: 1234567890 wei is 1.23456789 Gwei, truncated (not rounded) to "1.23 Gwei".
        // Trailing zeros are dropped, so 20000000000 wei prints as "20 Gwei".
        val wei = parseQuantity(raw) ?: return null
        val gwei =
            BigDecimal(wei)
                .divide(BigDecimal.TEN.pow(9), 2, RoundingMode.DOWN)
        val symbols =
            DecimalFormatSymbols(Locale.US).apply {
                decimalSeparator = '.'
                groupingSeparator = ','
            }
        // Fixed US symbols keep the output identical regardless of the device locale.
        return DecimalFormat("#,##0.##", symbols)
            .apply {
                roundingMode = RoundingMode.DOWN
                maximumFractionDigits = 2
                minimumFractionDigits = 0
                isGroupingUsed = true
            }
            .format(gwei) + " Gwei"
    }

    /**
     * The gas limit is shown as a grouped integer, so "0x5208" becomes 21000 and prints as
     * "21,000".
     */
    private fun formatQuantity(raw: String?): String? {
        val value = parseQuantity(raw) ?: return null
        val symbols =
            DecimalFormatSymbols(Locale.US).apply {
                decimalSeparator = '.'
                groupingSeparator = ','
            }
        return DecimalFormat("#,##0", symbols)
            .apply {
                isGroupingUsed = true
            }
            .format(value)
    }

    /**
     * Only 0x-hex or plain digits are accepted. Signs, decimal points and inner spaces all return
     * null, which hides the matching gas row.
     */
    private fun parseQuantity(raw: String?): BigInteger? {
        val value = raw?.trim().orEmpty()
        if (value.isBlank()) return null
        return when {
            value.startsWith("0x", ignoreCase = true) ->
                runCatching { BigInteger(value.removePrefix("0x").removePrefix("0X"), 16) }.getOrNull()
            value.matches(Regex("^\\d+$")) ->
                runCatching { BigInteger(value) }.getOrNull()
            else -> null
        }
    }

    private fun formatNativeAmountWei(
        raw: String?,
        symbol: String,
        decimals: Int = 18,
    ): String? {
        val v = raw?.trim().orEmpty()
        if (v.isBlank()) return null
        // Unlike parseQuantity, the non-hex branch has no digit check, so any string BigInteger
        // accepts is parsed. A rejected string returns null, and build then shows "-".
        val bi =
            when {
                v.startsWith("0x", ignoreCase = true) ->
                    runCatching { BigInteger(v.removePrefix("0x").removePrefix("0X"), 16) }.getOrNull()
                else ->
                    runCatching { BigInteger(v) }.getOrNull()
            } ?: return null

        // With 18 decimals, 1500000000000000000 wei gives 1.5, and 123456789012345678 wei gives
        // 0.1234 (cut to four places, not rounded). Grouping then yields output such as "1,234.5
        // CROSS".
        val d = BigDecimal(bi).divide(BigDecimal.TEN.pow(decimals), 4, RoundingMode.DOWN)
        val symbols =
            DecimalFormatSymbols(Locale.US).apply {
                decimalSeparator = '.'
                groupingSeparator = ','
            }
        val amount =
            DecimalFormat("#,##0.####", symbols)
                .apply {
                    roundingMode = RoundingMode.DOWN
                    maximumFractionDigits = 4
                    minimumFractionDigits = 0
                    isGroupingUsed = true
                }
                .format(d)
        // A blank symbol returns the bare number with no trailing space.
        return if (symbol.isBlank()) amount else "$amount $symbol"
    }
}
