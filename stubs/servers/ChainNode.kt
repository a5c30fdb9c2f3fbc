/*
 * Small working replacement for an EVM chain node (JSON-RPC at https://chain-node.staging.example/rpc/N,
 * one ledger per chain id N). The ledger is in memory: every address starts with 1000 coins, as on
 * a development chain; eth_sendRawTransaction checks the signed transaction (web3j decodes it and
 * recovers the sender), its chain id, nonce, gas and funds, moves the value, charges the gas and
 * mines it into a new block with its receipt. eth_call answers decimals() of the ERC-20 contracts
 * in [Ledger.decimals] and "0x" for other addresses, as a node does for an account without code.
 */
package io.galdator.crossxsdk.stubs

import java.math.BigInteger
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.web3j.crypto.Hash
import org.web3j.crypto.SignedRawTransaction
import org.web3j.crypto.TransactionDecoder
import org.web3j.crypto.transaction.type.Transaction1559
import org.web3j.utils.Numeric

class RpcError(val code: Int, message: String) : Exception(message)

object ChainNode {
    val GWEI: BigInteger = BigInteger.TEN.pow(9)
    /**
     * Any address the ledger has not seen holds this many wei, unlike a real chain, where a new
     * address holds nothing.
     */
    val PREFUND: BigInteger = BigInteger.TEN.pow(21)
    private val ledgers = ConcurrentHashMap<Long, Ledger>()

    fun ledger(chainId: Long): Ledger = ledgers.getOrPut(chainId) { Ledger(chainId) }

    fun handle(chain: String, body: ByteArray): Reply {
        val req = Json.parseToJsonElement(body.decodeToString()) as JsonObject
        val answer = try {
            val ledger = ledger(chain.toLongOrNull() ?: throw RpcError(-32602, "unknown chain $chain"))
            mapOf("result" to synchronized(ledger) { ledger.call(req.str("method").orEmpty(), req["params"] as? JsonArray ?: JsonArray(emptyList())) })
        } catch (e: RpcError) {
            mapOf("error" to obj("code" to e.code, "message" to e.message))
        }
        return Reply(200, JsonObject(mapOf("jsonrpc" to JsonPrimitive("2.0"), "id" to (req["id"] ?: JsonNull)) + answer).toString())
    }

    internal fun quantity(s: String?): BigInteger? = s?.takeIf { it.isNotBlank() }?.let {
        if (it.startsWith("0x", true)) Numeric.toBigInt(it) else BigInteger(it)
    }

    internal fun hex(n: BigInteger): String = Numeric.toHexStringWithPrefix(n)

    /** Gas of a plain transaction with this call data: 21000, plus 16 a non-zero byte and 4 a zero byte. */
    internal fun intrinsicGas(data: String?, create: Boolean): BigInteger {
        val bytes = Numeric.hexStringToByteArray(data.orEmpty())
        return BigInteger.valueOf(21000L + (if (create) 32000 else 0) + bytes.sumOf { if (it.toInt() == 0) 4L else 16L })
    }
}

class Ledger(val chainId: Long) {
    /**
     * The base fee stays at one gwei in every block, unlike an EIP-1559 node, where it moves with
     * how full the previous block was.
     */
    val baseFee: BigInteger = ChainNode.GWEI
    val balances = HashMap<String, BigInteger>()
    val nonces = HashMap<String, BigInteger>()
    val receipts = HashMap<String, JsonObject>()
    /** ERC-20 contract address (lower case) to its decimals(). */
    val decimals = ConcurrentHashMap<String, Int>()
    private val blocks = mutableListOf(block(0, emptyList(), BigInteger.ZERO))

    fun balance(a: String): BigInteger = balances[a.lowercase()] ?: ChainNode.PREFUND

    fun nonce(a: String): BigInteger = nonces[a.lowercase()] ?: BigInteger.ZERO

    fun call(method: String, p: JsonArray): JsonElement {
        fun arg(i: Int) = (p.getOrNull(i) as? JsonPrimitive)?.content ?: throw RpcError(-32602, "missing argument $i")
        // eth_estimateGas gives only the intrinsic gas of the call data and runs no code, unlike a
        // real node, which executes the call.
        return when (method) {
            "eth_chainId" -> JsonPrimitive(ChainNode.hex(BigInteger.valueOf(chainId)))
            "net_version" -> JsonPrimitive(chainId.toString())
            "eth_blockNumber" -> JsonPrimitive(ChainNode.hex(BigInteger.valueOf(blocks.size - 1L)))
            "eth_gasPrice" -> JsonPrimitive(ChainNode.hex(baseFee + ChainNode.GWEI))
            "eth_maxPriorityFeePerGas" -> JsonPrimitive(ChainNode.hex(ChainNode.GWEI))
            "eth_getBalance" -> JsonPrimitive(ChainNode.hex(balance(arg(0))))
            "eth_getTransactionCount" -> JsonPrimitive(ChainNode.hex(nonce(arg(0))))
            "eth_estimateGas" -> p.getOrNull(0).let { JsonPrimitive(ChainNode.hex(ChainNode.intrinsicGas(it.str("data") ?: it.str("input"), it.str("to") == null))) }
            "eth_getBlockByNumber" -> when (val tag = arg(0)) {
                "latest", "pending", "safe", "finalized" -> blocks.last()
                "earliest" -> blocks.first()
                else -> blocks.getOrNull(ChainNode.quantity(tag)!!.toInt()) ?: JsonNull
            }
            "eth_sendRawTransaction" -> JsonPrimitive(send(arg(0)))
            "eth_getTransactionReceipt" -> receipts[arg(0).lowercase()] ?: JsonNull
            "eth_call" -> {
                val data = p.getOrNull(0).str("data") ?: p.getOrNull(0).str("input")
                val d = decimals[p.getOrNull(0).str("to").orEmpty().lowercase()]
                JsonPrimitive(if (d != null && data?.startsWith("0x313ce567") == true) Numeric.toHexStringWithPrefixZeroPadded(BigInteger.valueOf(d.toLong()), 64) else "0x")
            }
            else -> throw RpcError(-32601, "the method $method does not exist/is not available")
        }
    }

    private fun send(raw: String): String {
        val tx = runCatching { TransactionDecoder.decode(raw) as SignedRawTransaction }.getOrNull()
            ?: throw RpcError(-32602, "invalid raw transaction")
        val from = runCatching { tx.from }.getOrNull() ?: throw RpcError(-32000, "invalid sender")
        if (tx.chainId != null && tx.chainId != chainId) throw RpcError(-32000, "invalid chain id")
        val t = tx.transaction
        val price = if (t is Transaction1559) {
            if (t.maxFeePerGas < baseFee) throw RpcError(-32000, "max fee per gas less than block base fee")
            t.maxFeePerGas.min(baseFee + t.maxPriorityFeePerGas)
        } else {
            tx.gasPrice
        }
        val to = tx.to?.takeIf { it.isNotBlank() && it != "0x" }
        val gas = ChainNode.intrinsicGas(tx.data, to == null)
        when {
            tx.nonce < nonce(from) -> throw RpcError(-32000, "nonce too low")
            tx.nonce > nonce(from) -> throw RpcError(-32000, "nonce too high")
            tx.gasLimit < gas -> throw RpcError(-32000, "intrinsic gas too low")
            balance(from) < tx.value + tx.gasLimit * (if (t is Transaction1559) t.maxFeePerGas else price) ->
                throw RpcError(-32000, "insufficient funds for gas * price + value")
        }
        val hash = Numeric.toHexString(Hash.sha3(Numeric.hexStringToByteArray(raw)))
        // Only intrinsic gas is charged and no contract code runs, unlike a real node, which
        // charges the gas the execution used.
        balances[from] = balance(from) - tx.value - gas * price
        if (to != null) balances[to.lowercase()] = balance(to) + tx.value
        nonces[from] = tx.nonce + BigInteger.ONE
        val b = block(blocks.size.toLong(), listOf(hash), gas)
        blocks += b
        // contractAddress stays null even for a contract creation, where a real node gives the new
        // contract's address.
        receipts[hash] = obj(
            "transactionHash" to hash, "transactionIndex" to "0x0", "blockHash" to b.str("hash"), "blockNumber" to b.str("number"),
            "from" to from, "to" to to, "cumulativeGasUsed" to ChainNode.hex(gas), "gasUsed" to ChainNode.hex(gas),
            "effectiveGasPrice" to ChainNode.hex(price), "contractAddress" to null, "logs" to JsonArray(emptyList()),
            "status" to "0x1", "type" to if (t is Transaction1559) "0x2" else "0x0",
        )
        return hash
    }

    private fun block(n: Long, txs: List<String>, gasUsed: BigInteger): JsonObject {
        val number = ChainNode.hex(BigInteger.valueOf(n))
        return obj(
            "number" to number, "hash" to Numeric.toHexString(Hash.sha3("$chainId/$number".toByteArray())),
            "parentHash" to if (n == 0L) "0x" + "0".repeat(64) else blocks.last().str("hash"),
            "timestamp" to ChainNode.hex(BigInteger.valueOf(System.currentTimeMillis() / 1000)),
            "gasLimit" to ChainNode.hex(BigInteger.valueOf(30_000_000)), "gasUsed" to ChainNode.hex(gasUsed),
            "baseFeePerGas" to ChainNode.hex(baseFee), "miner" to "0x" + "0".repeat(40), "transactions" to txs,
        )
    }
}
