/*
 * Decodes a raw JSON body into a caller-chosen type. It first probes the body as an envelope with
 * untyped data, then either throws on an error code, unwraps the typed data field, or decodes the
 * whole body as the type when no envelope fields are set.
 */
package io.galdator.crossxsdk.core.utils

import io.galdator.crossxsdk.core.types.NetworkError
import io.galdator.crossxsdk.core.types.gateway.ApiEnvelope
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Normalize two backend response styles into one SDK error model:
 * 1) envelope: { code, message, data, ... }
 * 2) flat: { ...payload }
 *
 * Rules:
 * - For envelope style, check `code` first; non-success must throw [NetworkError.ApiError].
 * - For flat style, skip `code` handling and decode payload directly.
 */
object ApiEnvelopeUtils {
    inline fun <reified T> decodeDataOrSelf(
        raw: String,
        context: String = "ApiEnvelope",
    ): T {
        val json = JsonConfig.json
        val probe =
            runCatching {
                json.decodeFromString<ApiEnvelope<JsonElement>>(raw)
            }.getOrNull()
        // The body counts as an envelope only if the probe decodes and at least one of code,
        // message or data is non-null; otherwise it is decoded as a flat payload.
        val looksEnvelope =
            probe != null &&
                (probe.code != null || probe.message != null || probe.data != null)
        if (looksEnvelope) {
            // A missing code is treated as success. Only a present code other than 200 throws: for
            // example, code 401 with a blank message uses a string data value as the message.
            if (probe.code != null && probe.code != 200) {
                val dataErr = (probe.data as? JsonPrimitive)?.contentOrNull
                throw NetworkError.ApiError(
                    code = probe.code,
                    apiMessage = probe.message?.takeIf { it.isNotBlank() } ?: dataErr,
                    raw = raw,
                )
            }
            val typed =
                runCatching {
                    json.decodeFromString<ApiEnvelope<T>>(raw)
                }.getOrNull()
            // If the typed decode fails or data is null, the error reports the probe's code and
            // message, not the decoding exception.
            return typed?.data
                ?: throw NetworkError.DecodingFailed(
                    "$context envelope data is null (code=${probe.code}, message=${probe.message})",
                )
        }
        // Exceptions from this direct decode reach the caller unwrapped.
        return json.decodeFromString<T>(raw)
    }
}
