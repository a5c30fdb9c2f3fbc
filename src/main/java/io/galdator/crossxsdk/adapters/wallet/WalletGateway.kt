/*
 * Wraps the wallet service's HTTP API and the waits that follow a transfer. Each endpoint method
 * encodes a request object to JSON bytes and builds the URL under the API base. It then builds
 * headers, adding an HMAC signature when the path is protected, sends the bytes through `network`,
 * and passes the reply text to `decodeWalletResponse`. That step either unwraps an `ApiEnvelope`
 * or decodes the text as the bare payload. `waitForTokenTransfer` first polls a JSON-RPC node for
 * a receipt through `waitForReceipt`, then polls the explorer until the transfer is found or the
 * attempts run out.
 */
package io.galdator.crossxsdk.adapters.wallet

import io.galdator.crossxsdk.adapters.network.AuthenticatedNetwork
import io.galdator.crossxsdk.core.ports.HttpMethod
import io.galdator.crossxsdk.core.types.NetworkError
import io.galdator.crossxsdk.core.types.gateway.AddressNameEntry
import io.galdator.crossxsdk.core.types.gateway.ApiEnvelope
import io.galdator.crossxsdk.core.types.gateway.ChangePasswordReq
import io.galdator.crossxsdk.core.types.gateway.ChangePasswordResp
import io.galdator.crossxsdk.core.types.gateway.CreateWalletReq
import io.galdator.crossxsdk.core.types.gateway.CreateWalletResp
import io.galdator.crossxsdk.core.types.gateway.GetAddressResp
import io.galdator.crossxsdk.core.types.gateway.GetAddressesResp
import io.galdator.crossxsdk.core.types.gateway.GetMnemonicResp
import io.galdator.crossxsdk.core.types.gateway.GetPrivateKeyResp
import io.galdator.crossxsdk.core.types.gateway.GetShareCResp
import io.galdator.crossxsdk.core.types.gateway.JsonRpcRequest
import io.galdator.crossxsdk.core.types.gateway.MigrateWalletReq
import io.galdator.crossxsdk.core.types.gateway.MigrateWalletResp
import io.galdator.crossxsdk.core.types.gateway.PasswordIndexReq
import io.galdator.crossxsdk.core.types.gateway.PasswordReq
import io.galdator.crossxsdk.core.types.gateway.PrepareAction
import io.galdator.crossxsdk.core.types.gateway.PrepareReq
import io.galdator.crossxsdk.core.types.gateway.PrepareResp
import io.galdator.crossxsdk.core.types.gateway.RecoverWalletReq
import io.galdator.crossxsdk.core.types.gateway.RecoverWalletResp
import io.galdator.crossxsdk.core.types.gateway.SendTxReq
import io.galdator.crossxsdk.core.types.gateway.SendTxResp
import io.galdator.crossxsdk.core.types.gateway.SetAddressNamesReq
import io.galdator.crossxsdk.core.types.gateway.SignMessageReq
import io.galdator.crossxsdk.core.types.gateway.SignMessageResp
import io.galdator.crossxsdk.core.types.gateway.SignTxReq
import io.galdator.crossxsdk.core.types.gateway.SignTxResp
import io.galdator.crossxsdk.core.types.gateway.SignTypedDataReq
import io.galdator.crossxsdk.core.types.gateway.SignTypedDataResp
import io.galdator.crossxsdk.core.types.gateway.UnsignedTx
import io.galdator.crossxsdk.core.types.gateway.VerifyPasswordReq
import io.galdator.crossxsdk.core.types.gateway.VerifyPasswordResp
import io.galdator.crossxsdk.core.types.gateway.VerifyPinReq
import io.galdator.crossxsdk.core.types.gateway.VerifyPinResp
import io.galdator.crossxsdk.core.types.gateway.WalletCheckResp
import io.galdator.crossxsdk.core.types.gateway.WithdrawWalletReq
import io.galdator.crossxsdk.core.types.gateway.WithdrawWalletResp
import io.galdator.crossxsdk.core.utils.HmacUtils
import io.galdator.crossxsdk.core.utils.JsonConfig

import kotlinx.coroutines.delay
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Every field is set once in the constructor. `hmacKey` is needed only for paths in
 * `protectedPaths`. A null `rpcClient` makes `waitForReceipt` report ready at once.
 */
internal class WalletGateway(
    val baseUrl: String,
    val explorerUrl: String,
    val network: AuthenticatedNetwork,
    val hmacKey: String?,
    val rpcClient: WalletRpcClient?
) {
    /**
     * Matched by exact string equality against the path handed to `buildHeaders`, before
     * `buildUrl` normalizes it, so callers must pass these paths with the leading slash. The sign,
     * send and sign-typed-data paths carry a chain suffix, so they never match and go out
     * unsigned.
     */
    val protectedPaths: Set<String> = setOf(
        "/mnemonic/mnemonic",
        "/mnemonic/private-key",
        "/mnemonic/withdraw",
        "/mnemonic/recover",
        "/mnemonic/share-c",
        "/mnemonic/change-password"
    )

    fun getApiBaseUrl(): String {
        val trimmed = baseUrl.trimEnd('/')
        return if (trimmed.endsWith("/api/v1")) trimmed else "$trimmed/api/v1"
    }

    /**
     * Adds a missing leading slash, so "mnemonic/check" and "/mnemonic/check" give the same URL;
     * slashes inside the path are left untouched.
     */
    fun buildUrl(path: String): String {
        val normalizedPath = if (path.startsWith("/")) path else "/$path"
        return getApiBaseUrl() + normalizedPath
    }

    suspend fun createWallet(password: String): CreateWalletResp {
        // `ignoreBackup` is always sent as true; callers cannot change it.
        val req = CreateWalletReq(password = password, ignoreBackup = true)
        val body = JsonConfig.json.encodeToString(CreateWalletReq.serializer(), req).encodeToByteArray()
        val path = "/mnemonic/create"
        // The same `body` array is signed in `buildHeaders` and sent as the request body, so the
        // signature covers exactly the bytes that go over the wire. Re-encoding the request
        // between these two uses could make them differ.
        val responseBytes = network.request(buildUrl(path), HttpMethod.POST, buildHeaders(path, body), body)
        return decodeWalletResponse(responseBytes.decodeToString(), CreateWalletResp.serializer())
    }

    suspend fun migrateWallet(recoveryPin: String, sub: String, password: String): MigrateWalletResp {
        val req = MigrateWalletReq(recoveryPin = recoveryPin, sub = sub, password = password)
        val body = JsonConfig.json.encodeToString(MigrateWalletReq.serializer(), req).encodeToByteArray()
        val path = "/mnemonic/migrate"
        val responseBytes = network.request(buildUrl(path), HttpMethod.POST, buildHeaders(path, body), body)
        return decodeWalletResponse(responseBytes.decodeToString(), MigrateWalletResp.serializer())
    }

    /**
     * A GET with no body, so it sends only an Accept header and never a signature.
     */
    suspend fun getAddresses(): GetAddressesResp {
        val responseBytes = network.request(
            buildUrl("/mnemonic/addresses"),
            HttpMethod.GET,
            mapOf("Accept" to "application/json"),
            body = null
        )
        return decodeWalletResponse(responseBytes.decodeToString(), GetAddressesResp.serializer())
    }

    suspend fun getAddress(password: String, index: Int?): GetAddressResp {
        val req = PasswordIndexReq(password = password, index = index)
        val body = JsonConfig.json.encodeToString(PasswordIndexReq.serializer(), req).encodeToByteArray()
        val path = "/mnemonic/address"
        val responseBytes = network.request(buildUrl(path), HttpMethod.POST, buildHeaders(path, body), body)
        return decodeWalletResponse(responseBytes.decodeToString(), GetAddressResp.serializer())
    }

    suspend fun checkWallet(): WalletCheckResp {
        val responseBytes = network.request(
            buildUrl("/mnemonic/check"),
            HttpMethod.GET,
            mapOf("Accept" to "application/json"),
            body = null
        )
        return decodeWalletResponse(responseBytes.decodeToString(), WalletCheckResp.serializer())
    }

    suspend fun verifyRecoveryPin(sub: String, recoveryPin: String): VerifyPinResp {
        val req = VerifyPinReq(sub = sub, recoveryPin = recoveryPin)
        val body = JsonConfig.json.encodeToString(VerifyPinReq.serializer(), req).encodeToByteArray()
        val path = "/mnemonic/verify-recovery-pin"
        val responseBytes = network.request(buildUrl(path), HttpMethod.POST, buildHeaders(path, body), body)
        return decodeWalletResponse(responseBytes.decodeToString(), VerifyPinResp.serializer())
    }

    /**
     * A protected path, so `buildHeaders` throws before any request is made if `hmacKey` is null
     * or blank.
     */
    suspend fun getMnemonic(password: String): GetMnemonicResp {
        val req = PasswordReq(password)
        val body = JsonConfig.json.encodeToString(PasswordReq.serializer(), req).encodeToByteArray()
        val path = "/mnemonic/mnemonic"
        val responseBytes = network.request(buildUrl(path), HttpMethod.POST, buildHeaders(path, body), body)
        return decodeWalletResponse(responseBytes.decodeToString(), GetMnemonicResp.serializer())
    }

    suspend fun getPrivateKey(password: String, index: Int): GetPrivateKeyResp {
        val req = PasswordIndexReq(password = password, index = index)
        val body = JsonConfig.json.encodeToString(PasswordIndexReq.serializer(), req).encodeToByteArray()
        val path = "/mnemonic/private-key"
        val responseBytes = network.request(buildUrl(path), HttpMethod.POST, buildHeaders(path, body), body)
        return decodeWalletResponse(responseBytes.decodeToString(), GetPrivateKeyResp.serializer())
    }

    suspend fun getShareC(password: String): GetShareCResp {
        val req = PasswordReq(password)
        val body = JsonConfig.json.encodeToString(PasswordReq.serializer(), req).encodeToByteArray()
        val path = "/mnemonic/share-c"
        val responseBytes = network.request(buildUrl(path), HttpMethod.POST, buildHeaders(path, body), body)
        return decodeWalletResponse(responseBytes.decodeToString(), GetShareCResp.serializer())
    }

    suspend fun recoverWallet(shareC: String): RecoverWalletResp {
        val req = RecoverWalletReq(shareC)
        val body = JsonConfig.json.encodeToString(RecoverWalletReq.serializer(), req).encodeToByteArray()
        val path = "/mnemonic/recover"
        val responseBytes = network.request(buildUrl(path), HttpMethod.POST, buildHeaders(path, body), body)
        return decodeWalletResponse(responseBytes.decodeToString(), RecoverWalletResp.serializer())
    }

    suspend fun changePassword(password: String, newPassword: String): ChangePasswordResp {
        val req = ChangePasswordReq(password = password, newPassword = newPassword)
        val body = JsonConfig.json.encodeToString(ChangePasswordReq.serializer(), req).encodeToByteArray()
        val path = "/mnemonic/change-password"
        val responseBytes = network.request(buildUrl(path), HttpMethod.POST, buildHeaders(path, body), body)
        return decodeWalletResponse(responseBytes.decodeToString(), ChangePasswordResp.serializer())
    }

    suspend fun verifyPassword(password: String): VerifyPasswordResp {
        val req = VerifyPasswordReq(password)
        val body = JsonConfig.json.encodeToString(VerifyPasswordReq.serializer(), req).encodeToByteArray()
        val path = "/mnemonic/verify-password"
        val responseBytes = network.request(buildUrl(path), HttpMethod.POST, buildHeaders(path, body), body)
        return decodeWalletResponse(responseBytes.decodeToString(), VerifyPasswordResp.serializer())
    }

    suspend fun prepareAction(action: PrepareAction, params: JsonObject): PrepareResp {
        val req = PrepareReq(action = action, params = params)
        val body = JsonConfig.json.encodeToString(PrepareReq.serializer(), req).encodeToByteArray()
        val path = "/mnemonic/prepare"
        val responseBytes = network.request(buildUrl(path), HttpMethod.POST, buildHeaders(path, body), body)
        return decodeWalletResponse(responseBytes.decodeToString(), PrepareResp.serializer())
    }

    suspend fun signTransaction(password: String, uuid: String, tx: UnsignedTx, chain: String): SignTxResp {
        // The path is built before the body, and its chain segment comes from
        // `ChainIdPathUtils.normalizeChainId`.
        val path = "/mnemonic/sign/${ChainIdPathUtils.normalizeChainId(chain)}"
        val req = SignTxReq(
            password = password,
            uuid = uuid,
            unsignedTx = tx
        )
        val body = JsonConfig.json.encodeToString(SignTxReq.serializer(), req).encodeToByteArray()
        val responseBytes = network.request(buildUrl(path), HttpMethod.POST, buildHeaders(path, body), body)
        return decodeWalletResponse(responseBytes.decodeToString(), SignTxResp.serializer())
    }

    suspend fun sendTransaction(password: String, uuid: String, tx: UnsignedTx, chain: String): SendTxResp {
        val path = "/mnemonic/send/${ChainIdPathUtils.normalizeChainId(chain)}"
        val req = SendTxReq(
            password = password,
            uuid = uuid,
            unsignedTx = tx
        )
        val body = JsonConfig.json.encodeToString(SendTxReq.serializer(), req).encodeToByteArray()
        val responseBytes = network.request(buildUrl(path), HttpMethod.POST, buildHeaders(path, body), body)
        return decodeWalletResponse(responseBytes.decodeToString(), SendTxResp.serializer())
    }

    suspend fun signMessage(password: String, uuid: String, message: String, address: String?): SignMessageResp {
        val req = SignMessageReq(
            password = password,
            uuid = uuid,
            from = address,
            message = message
        )
        val body = JsonConfig.json.encodeToString(SignMessageReq.serializer(), req).encodeToByteArray()
        val path = "/mnemonic/sign-message"
        val responseBytes = network.request(buildUrl(path), HttpMethod.POST, buildHeaders(path, body), body)
        return decodeWalletResponse(responseBytes.decodeToString(), SignMessageResp.serializer())
    }

    suspend fun signTypedData(
        password: String,
        uuid: String,
        typedData: JsonElement,
        chain: String,
        address: String?
    ): SignTypedDataResp {
        // Uses `normalizeChainIdOrZero`, unlike the sign and send paths, which use
        // `normalizeChainId`.
        val path = "/mnemonic/sign-typed-data/${ChainIdPathUtils.normalizeChainIdOrZero(chain)}"
        val req = SignTypedDataReq(
            password = password,
            uuid = uuid,
            from = address,
            typedData = typedData
        )
        val body = JsonConfig.json.encodeToString(SignTypedDataReq.serializer(), req).encodeToByteArray()
        val responseBytes = network.request(buildUrl(path), HttpMethod.POST, buildHeaders(path, body), body)
        return decodeWalletResponse(responseBytes.decodeToString(), SignTypedDataResp.serializer())
    }

    suspend fun withdrawWallet(confirmation: String, password: String): WithdrawWalletResp {
        val req = WithdrawWalletReq(confirmation = confirmation, password = password)
        val body = JsonConfig.json.encodeToString(WithdrawWalletReq.serializer(), req).encodeToByteArray()
        val path = "/mnemonic/withdraw"
        val responseBytes = network.request(buildUrl(path), HttpMethod.POST, buildHeaders(path, body), body)
        return decodeWalletResponse(responseBytes.decodeToString(), WithdrawWalletResp.serializer())
    }

    /**
     * Returns nothing on success. A reply that does not parse as an envelope, or an envelope with
     * no code, is accepted silently; only a present code other than 200 raises `ApiError`.
     */
    suspend fun setAddressNames(names: List<AddressNameEntry>) {
        val req = SetAddressNamesReq(names)
        val body = JsonConfig.json.encodeToString(SetAddressNamesReq.serializer(), req).encodeToByteArray()
        val path = "/mnemonic/names"
        val responseBytes = network.request(buildUrl(path), HttpMethod.POST, buildHeaders(path, body), body)
        val envelope = runCatching {
            JsonConfig.json.decodeFromString(ApiEnvelope.serializer(JsonElement.serializer()), responseBytes.decodeToString())
        }.getOrNull()
        if (envelope?.code != null && envelope.code != 200) {
            throwApiError(envelope, responseBytes.decodeToString())
        }
    }

    suspend fun waitForTokenTransfer(account: String, txHash: String, chain: String) {
        // A false result means a receipt was found with a status other than "0x1", so the explorer
        // is not polled.
        val ready = waitForReceipt(txHash, chain)
        if (!ready) return

        val url =
            explorerUrl.trimEnd('/') + "/accounts/$account/token-transfers/${ChainIdPathUtils.normalizeChainId(chain)}/$txHash"
        // At most six POSTs with a 3-second pause before each retry, about 15 seconds of waiting.
        // If all six return the "transaction not found" NotFound, the method returns normally
        // without throwing.
        repeat(6) { attempt ->
            if (attempt > 0) delay(3_000)
            try {
                network.request(
                    url,
                    HttpMethod.POST,
                    mapOf("Accept" to "application/json", "Content-Type" to "application/json"),
                    body = null
                )
                return
            } catch (error: NetworkError.NotFound) {
                // A NotFound with no body, or with a body lacking that phrase (case-insensitive),
                // is rethrown. Any other error type is not caught and also propagates.
                val body = error.body ?: throw error
                if (!body.contains("transaction not found", ignoreCase = true)) {
                    throw error
                }
            }
        }
    }

    /**
     * Returns false only when a receipt arrives and its status is not "0x1". A missing client, a
     * failed chain lookup, a blank RPC URL, a failed call, an unreadable result or running out of
     * polls all return true. Callers therefore go on waiting elsewhere instead of failing.
     */
    suspend fun waitForReceipt(txHash: String, chain: String): Boolean {
        val client = rpcClient ?: return true
        val chainInfo = try {
            client.getChain(chain)
        } catch (error: Exception) {
            return true
        }
        val rpcUrl = chainInfo.rpcUrl?.takeIf { it.isNotBlank() } ?: return true
        val req = JsonRpcRequest(
            id = JsonPrimitive(1),
            jsonrpc = "2.0",
            method = "eth_getTransactionReceipt",
            params = JsonArray(listOf(JsonPrimitive(txHash)))
        )
        // Up to 20 polls, and the 2-second delay also runs after the last one, so a receipt that
        // never appears costs about 40 seconds before `true`.
        repeat(20) {
            val resp = try {
                client.callRpc(req, rpcUrl)
            } catch (error: Exception) {
                return true
            }
            try {
                val result = resp.result
                // A null or JSON-null result means the receipt is not yet available, so the loop
                // keeps polling.
                if (result != null && result !is JsonNull) {
                    // Status is lowercased, so "0X1" counts as success. A missing status gives
                    // null, which is not "0x1", so it returns false; for example, "0x0" also
                    // returns false.
                    val status = result.jsonObject["status"]?.jsonPrimitive?.contentOrNull?.lowercase()
                    return status == "0x1"
                }
            } catch (error: Exception) {
                return true
            }
            delay(2_000)
        }
        return true
    }

    /**
     * The linked map keeps Accept and Content-Type first, with the signature added after them.
     */
    fun buildHeaders(path: String, body: ByteArray): LinkedHashMap<String, String> {
        val headers = linkedMapOf(
            "Accept" to "application/json",
            "Content-Type" to "application/json"
        )
        if (path in protectedPaths) {
            // The key is trimmed first, so a key of only whitespace counts as missing and `error`
            // throws `IllegalStateException`. The signature is the Base64 HMAC-SHA256 of the raw
            // body bytes under that key.
            val key = hmacKey?.trim().orEmpty().takeIf { it.isNotEmpty() }
                ?: error("Internal SDK HMAC key is required for protected wallet routes.")
            headers["X-HMAC-Signature"] = HmacUtils.hmacSha256Base64(key, body)
        }
        return headers
    }

    /**
     * First parses the text as an envelope with untyped data. If that parse fails, or code,
     * message and data are all absent, the text is decoded directly as `T`, and any decoding
     * exception propagates. For example, {"code":200,"data":{…}} returns the typed data, and
     * {"code":400,"message":"bad"} throws `ApiError`. An envelope with no code but with data is
     * treated as success.
     */
    private fun <T : Any> decodeWalletResponse(raw: String, dataSerializer: KSerializer<T>): T {
        val envelope = runCatching {
            JsonConfig.json.decodeFromString(ApiEnvelope.serializer(JsonElement.serializer()), raw)
        }.getOrNull()
        if (envelope != null && (envelope.code != null || envelope.message != null || envelope.data != null)) {
            if (envelope.code != null && envelope.code != 200) {
                throwApiError(envelope, raw)
            }
            // Parses a second time with the typed serializer. A typed decode failure and a null
            // `data` both end in the same `DecodingFailed`, whose message reports the envelope's
            // code and message.
            val parsed = runCatching { JsonConfig.json.decodeFromString(ApiEnvelope.serializer(dataSerializer), raw) }
                .getOrNull()
            return parsed?.data ?: throw NetworkError.DecodingFailed(
                "Wallet envelope data is null (code=${envelope.code}, message=${envelope.message})"
            )
        }
        return JsonConfig.json.decodeFromString(dataSerializer, raw)
    }

    /**
     * Called only once a code other than 200 is known. For example, message "" with data
     * "insufficient funds" yields apiMessage "insufficient funds". A blank message with object or
     * array data yields a null apiMessage, while `raw` still carries the full reply text.
     */
    private fun throwApiError(envelope: ApiEnvelope<*>, raw: String): Nothing {
        // A non-blank envelope message wins over a primitive data payload
        val dataMessage = (envelope.data as? JsonPrimitive)?.contentOrNull
        val derivedMessage = envelope.message?.takeIf { it.isNotBlank() } ?: dataMessage
        throw NetworkError.ApiError(envelope.code, apiMessage = derivedMessage, raw = raw)
    }
}
