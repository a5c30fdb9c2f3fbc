/*
 * Fetches chain data from a REST gateway and forwards JSON-RPC calls, both over one NetworkPort.
 * Gateway calls build a URL under the api/v1 base and attach the gateway headers. Their UTF-8 body
 * then goes through decodeApiEnvelope, which accepts either an enveloped or a bare payload. RPC
 * calls instead post a JSON-encoded request to a caller-supplied URL and decode the reply
 * directly. No state is kept between calls beyond the constructor values.
 */
package io.galdator.crossxsdk.adapters.wallet

import io.galdator.crossxsdk.core.ports.HTTPMethod
import io.galdator.crossxsdk.core.ports.NetworkPort
import io.galdator.crossxsdk.core.ports.WalletRpcPort
import io.galdator.crossxsdk.core.types.NetworkError
import io.galdator.crossxsdk.core.types.gateway.ApiEnvelope
import io.galdator.crossxsdk.core.types.gateway.ChainRpcInfo
import io.galdator.crossxsdk.core.types.gateway.GetChainsResp
import io.galdator.crossxsdk.core.types.gateway.JsonRpcRequest
import io.galdator.crossxsdk.core.types.gateway.JsonRpcResponse
import io.galdator.crossxsdk.core.utils.JsonConfig
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Implementation of [WalletRpcPort].
 *
 * - REST gateway calls (`/chains`, `/chains/{network}`) are made through
 *   [NetworkPort] against `<baseUrl>/api/v1` with the [gatewayHeaders].
 * - JSON-RPC calls in [rpc] are sent to the given RPC URL on the same
 *   [NetworkPort].
 */
class WalletRpcRepository(
    private val baseUrl: String,
    private val network: NetworkPort,
    private val projectId: String,
    private val appId: String,
    private val appType: String = "android",
) : WalletRpcPort {

    override suspend fun getChains(): GetChainsResp {
        val body = network.request(
            url = url("/chains"),
            method = HTTPMethod.GET,
            headers = gatewayHeaders(),
            body = null,
        )
        // The context label only shows up in the DecodingFailed message when the envelope carries
        // no usable data.
        return decodeApiEnvelope(body.decodeToString(), GetChainsResp.serializer(), "Chains")
    }

    override suspend fun getChain(chainId: String): ChainRpcInfo {
        // The chain id is converted before it goes into the path, so the segment may differ from
        // the argument passed in.
        val pathId = toEip155ChainIdPath(chainId)
        val body = network.request(
            url = url("/chains/$pathId"),
            method = HTTPMethod.GET,
            headers = gatewayHeaders(),
            body = null,
        )
        return decodeApiEnvelope(body.decodeToString(), ChainRpcInfo.serializer(), "Chain")
    }

    override suspend fun rpc(request: JsonRpcRequest, rpcUrl: String): JsonRpcResponse {
        val headers = mapOf(
            "Accept" to "application/json",
            "Content-Type" to "application/json",
        )
        // The body is the serialized JSON as UTF-8 bytes. Gateway headers are not sent because the
        // target is the given RPC URL, not the gateway.
        val payload = JsonConfig.json.encodeToString(JsonRpcRequest.serializer(), request).encodeToByteArray()
        val responseBody = network.request(
            url = rpcUrl,
            method = HTTPMethod.POST,
            headers = headers,
            body = payload,
        )
        // The reply is not envelope-checked, so a JSON-RPC error object stays inside the response
        // for the caller. Malformed JSON throws from the decoder.
        return JsonConfig.json.decodeFromString(
            JsonRpcResponse.serializer(),
            responseBody.decodeToString(),
        )
    }

    /**
     * Decodes [raw] either as an [ApiEnvelope] wrapping the payload or, when it
     * is not an envelope, as the bare payload. A non-200 envelope code is
     * raised as [NetworkError.ApiError].
     */
    private fun <T> decodeApiEnvelope(raw: String, serializer: KSerializer<T>, context: String): T {
        // Decoding with JsonElement data accepts any payload shape, so this step only tests
        // whether the top level looks like an envelope. Any failure yields null.
        val probe = runCatching {
            JsonConfig.json.decodeFromString(ApiEnvelope.serializer(JsonElement.serializer()), raw)
        }.getOrNull()
        // A parse where all three fields are null counts as not an envelope, and raw is decoded as
        // the bare payload below.
        if (probe != null && (probe.code != null || probe.message != null || probe.data != null)) {
            val code = probe.code
            // A missing code is treated like 200.
            if (code != null && code != 200) {
                val dataString = (probe.data as? JsonPrimitive)?.contentOrNull
                // A blank message falls back to the text of primitive data. For code 404, message
                // "" and data "not found", the error carries "not found".
                val msg = probe.message?.takeIf { it.isNotBlank() } ?: dataString
                throw NetworkError.ApiError(code, msg, raw)
            }
            // If data does not match serializer, the failure is swallowed and reported below as
            // null data.
            val typed = runCatching {
                JsonConfig.json.decodeFromString(ApiEnvelope.serializer(serializer), raw)
            }.getOrNull()
            return typed?.data
                ?: throw NetworkError.DecodingFailed(
                    "$context envelope data is null (code=${probe.code}, message=${probe.message})"
                )
        }
        // Errors from this bare decode propagate unchanged to the caller.
        return JsonConfig.json.decodeFromString(serializer, raw)
    }

    private fun apiBase(): String {
        val trimmed = baseUrl.trimEnd('/')
        // A base of "x/" and a base of "x/api/v1/" both yield "x/api/v1", so the suffix is never
        // doubled.
        return if (trimmed.endsWith("/api/v1")) trimmed else "$trimmed/api/v1"
    }

    private fun url(path: String): String {
        // "chains" and "/chains" build the same URL.
        val normalized = if (path.startsWith("/")) path else "/$path"
        return apiBase() + normalized
    }

    private fun gatewayHeaders(): Map<String, String> {
        return mapOf(
            "Accept" to "application/json",
            "X-Project-Id" to projectId,
            "X-App-Id" to appId,
            "X-App-Type" to appType,
        )
    }
}
