/*
 * Gives read-only gateway access: listing supported chains, fetching one chain's RPC info by id,
 * and forwarding JSON-RPC requests.
 */
package io.galdator.crossxsdk.core.ports

import io.galdator.crossxsdk.core.types.gateway.ChainRpcInfo
import io.galdator.crossxsdk.core.types.gateway.GetChainsResp
import io.galdator.crossxsdk.core.types.gateway.JsonRpcRequest
import io.galdator.crossxsdk.core.types.gateway.JsonRpcResponse

/**
 * Gateway read-only RPC port (chains + JSON-RPC passthrough).
 */
interface WalletRpcPort {
    suspend fun getChains(): GetChainsResp
    suspend fun getChain(chainId: String): ChainRpcInfo
    /**
     * The target RPC URL is supplied on every call alongside the request.
     */
    suspend fun rpc(request: JsonRpcRequest, rpcUrl: String): JsonRpcResponse
}
