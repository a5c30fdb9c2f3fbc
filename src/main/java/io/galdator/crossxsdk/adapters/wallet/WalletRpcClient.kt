/*
 * Talks to a wallet-rpc gateway through the injected HttpTransport. getChain sends a GET with
 * project and app identification headers to a path under the gateway's /api/v1 base and decodes
 * the chain details, accepting either an enveloped or a bare body. callRpc POSTs a serialized
 * JSON-RPC request to any URL the caller passes, without the gateway headers. Both methods use the
 * shared JsonConfig.json instance for encoding and decoding.
 */
package io.galdator.crossxsdk.adapters.wallet

import io.galdator.crossxsdk.core.ports.HttpMethod
import io.galdator.crossxsdk.core.ports.HttpTransport
import io.galdator.crossxsdk.core.types.NetworkError
import io.galdator.crossxsdk.core.types.gateway.ApiEnvelope
import io.galdator.crossxsdk.core.types.gateway.ChainRpcInfo
import io.galdator.crossxsdk.core.types.gateway.JsonRpcRequest
import io.galdator.crossxsdk.core.types.gateway.JsonRpcResponse
import io.galdator.crossxsdk.core.utils.JsonConfig
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * HTTP client for wallet-rpc gateway.
 * Used for fetching chain info and calling JSON-RPC endpoints.
 */
internal class WalletRpcClient(
    private val baseUrl: String,
    private val network: HttpTransport,
    private val projectId: String,
    private val appId: String,
    private val appVersion: String
) {

    private val appType = "android"

    /**
     * Resolves the API base URL by appending /api/v1 to the configured base URL.
     */
    private fun getApiBaseUrl(): String {
        val trimmed = baseUrl.trimEnd('/')
        return if (trimmed.endsWith("/api/v1")) trimmed else "$trimmed/api/v1"
    }

    /**
     * Builds a full URL from path, resolving the API base URL.
     */
    private fun buildUrl(path: String): String {
        // A leading slash is ensured so "chains/1" and "/chains/1" both resolve to
        // ".../api/v1/chains/1".
        val normalizedPath = if (path.startsWith("/")) path else "/$path"
        return "${getApiBaseUrl()}$normalizedPath"
    }

    /**
     * Fetches chain information from the specified chain endpoint.
     * Handles both ApiEnvelope-wrapped responses and direct ChainRpcInfo responses.
     *
     * @param chainId The chain ID
     * @return ChainRpcInfo
     */
    suspend fun getChain(chainId: String): ChainRpcInfo {
        val normalizedChainId = ChainIdPathUtils.normalizeChainId(chainId)
        val url = buildUrl("/chains/$normalizedChainId")
        val headers = mapOf(
            "Accept" to "application/json",
            "X-Project-Id" to projectId,
            "X-App-Id" to appId,
            "X-App-Type" to appType,
            "X-App-Platform" to "android",
            "X-App-Version" to appVersion
        )

        val responseData = network.request(
            url = url,
            method = HttpMethod.GET,
            headers = headers,
            body = null
        )

        val responseJson = responseData.decodeToString()
        val json = JsonConfig.json
        val typeName = "Chain"

        // Try to parse as ApiEnvelope first, fallback to direct parsing
        val envelope: ApiEnvelope<JsonElement>? = try {
            // Any failure here, including a body that is not an envelope, is caught below and
            // becomes null.
            json.decodeFromString<ApiEnvelope<JsonElement>>(responseJson)
        } catch (e: Throwable) {
            null
        }

        // If ApiEnvelope parsing succeeded, validate and handle the envelope
        if (envelope != null && (envelope.code != null || envelope.message != null || envelope.data != null)) {
            // A null code with a message or data counts as success; only a non-null code other
            // than 200 is an error.
            if (envelope.code != null && envelope.code != 200) {
                val dataErrorMessage = (envelope.data as? JsonPrimitive)?.contentOrNull
                val apiErrorMessage = envelope.message?.takeIf { it.isNotBlank() }
                // A non-blank message wins; otherwise a string data value such as "not found"
                // becomes the message, or null if data is an object.
                val errorMessage = apiErrorMessage ?: dataErrorMessage

                throw NetworkError.ApiError(
                    code = envelope.code,
                    apiMessage = errorMessage,
                    raw = responseJson
                )
            }

            // Decode data from envelope
            val innerEnvelope: ApiEnvelope<ChainRpcInfo>? = try {
                // The body is decoded a second time with a typed payload. A decode failure and a
                // null data both end in the DecodingFailed below.
                json.decodeFromString<ApiEnvelope<ChainRpcInfo>>(responseJson)
            } catch (e: Throwable) {
                null
            }
            return innerEnvelope?.data ?: throw NetworkError.DecodingFailed(
                "$typeName envelope data is null (code=${envelope.code}, message=${envelope.message})"
            )
        } else {
            // ApiEnvelope parsing failed or no envelope fields present, try direct parsing
            return json.decodeFromString<ChainRpcInfo>(responseJson)
        }
    }

    /**
     * Call JSON-RPC endpoint.
     * Uses minimal headers for JSON-RPC (only Accept and Content-Type).
     *
     * @param request JSON-RPC request payload
     * @param rpcUrl RPC URL to use
     * @return JsonRpcResponse
     */
    suspend fun callRpc(
        request: JsonRpcRequest,
        rpcUrl: String
    ): JsonRpcResponse {
        // Only these two headers are sent, so the project and app identifiers never reach rpcUrl.
        val headers = mapOf(
            "Accept" to "application/json",
            "Content-Type" to "application/json"
        )

        val bodyJson = JsonConfig.json.encodeToString(request)
        val bodyData = bodyJson.encodeToByteArray()

        val responseData = network.request(
            url = rpcUrl,
            method = HttpMethod.POST,
            headers = headers,
            body = bodyData
        )

        val responseJson = responseData.decodeToString()
        val json = JsonConfig.json

        // The response is decoded as-is, with no envelope handling; decode errors propagate to the
        // caller.
        return json.decodeFromString<JsonRpcResponse>(responseJson)
    }
}
