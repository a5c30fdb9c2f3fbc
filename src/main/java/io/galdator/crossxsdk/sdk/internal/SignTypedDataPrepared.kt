/*
 * Holds a prepared typed-data signing request with its chain id and optional sender.
 */
package io.galdator.crossxsdk.sdk.internal

import kotlinx.serialization.json.JsonElement

internal data class SignTypedDataPrepared(
    val uuid: String,
    val typedData: JsonElement,
    val signTypedDataChainId: String,
    val from: String?,
)
