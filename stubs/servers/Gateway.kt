/*
 * Small working replacement for the wallet gateway (/api/v1: the /mnemonic routes and /chains/{eip155:N})
 * and for wallet server v2 (/api/v2/accounts/{from}/token-transfers/{chain}/{txHash}). Each user
 * (the sub of the access token that AuthApi issued) has one wallet made from a mnemonic; web3j
 * derives its keys (m/44'/60'/0'/0/index) and signs transactions, EIP-191 messages and EIP-712
 * typed data; send hands the signed transaction to ChainNode. Password and recovery-PIN checks
 * count attempts (five, then a lock of five minutes), protected routes check the HMAC of the
 * body under Stubs.hmacKey, and errors come as HTTP 200 envelopes {code, message, data} with the
 * codes that the SDK maps. A wallet of an older system that a user may migrate is a [Backup].
 */
package io.galdator.crossxsdk.stubs

import java.math.BigInteger
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import org.web3j.crypto.Bip32ECKeyPair
import org.web3j.crypto.Credentials
import org.web3j.crypto.Hash
import org.web3j.crypto.MnemonicUtils
import org.web3j.crypto.RawTransaction
import org.web3j.crypto.Sign
import org.web3j.crypto.StructuredDataEncoder
import org.web3j.crypto.TransactionEncoder
import org.web3j.utils.Numeric

class ApiError(val code: Int, message: String, val data: JsonElement? = null) : Exception(message)

/** Attempts at a password or PIN: five, then locked for five minutes. */
open class Attempts {
    private var failed = 0
    private var lockUntil = 0L

    fun status() = obj(
        "lockExpiresAt" to lockUntil, "maxAttempts" to 5, "permanent" to false,
        "remainingAttempts" to if (locked()) 0 else 5 - failed,
    )

    fun locked() = lockUntil > System.currentTimeMillis()

    /** Counts a check; throws [lockedCode] with the status when locked. */
    fun check(ok: Boolean, lockedCode: Int): Boolean {
        if (!locked() && lockUntil != 0L) { failed = 0; lockUntil = 0 }
        if (!locked()) if (ok) failed = 0 else if (++failed >= 5) lockUntil = System.currentTimeMillis() + 300_000
        if (locked()) throw ApiError(lockedCode, "too many attempts", status())
        return ok
    }
}

class Backup(val mnemonic: String, val recoveryPin: String) : Attempts()

class Wallet(val mnemonic: String, var password: String) : Attempts() {
    var shareC: String = Numeric.toHexString(random(32))
    val indices = sortedSetOf(0)
    val names = HashMap<Int, String>()
    private val master = Bip32ECKeyPair.generateKeyPair(MnemonicUtils.generateSeed(mnemonic, ""))

    fun key(index: Int): Credentials {
        val h = Bip32ECKeyPair.HARDENED_BIT
        return Credentials.create(Bip32ECKeyPair.deriveKeyPair(master, intArrayOf(44 or h, 60 or h, h, 0, index)))
    }

    fun index(address: String?): Int =
        if (address.isNullOrBlank()) 0 else indices.firstOrNull { key(it).address.equals(address, true) }
            ?: throw ApiError(-10011, "address not found: $address")
}

object Gateway {
    val wallets = ConcurrentHashMap<String, Wallet>()
    /** Wallets of an older system by the user's sub; create answers -10012 while one is there. */
    val backups = ConcurrentHashMap<String, Backup>()
    /** Calls received by wallet server v2: (from, chain, txHash). */
    val tokenTransfers: MutableList<Triple<String, String, String>> = java.util.Collections.synchronizedList(mutableListOf())
    private val prepared = ConcurrentHashMap<String, Triple<String, String, JsonObject>>()
    private val protectedPaths = setOf("mnemonic", "private-key", "withdraw", "recover", "share-c", "change-password").map { "/mnemonic/$it" }

    fun handle(method: String, path: String, body: ByteArray, auth: String?, hmac: String?): Reply {
        val data = try {
            if (path.startsWith("/chains/")) {
                val id = path.removePrefix("/chains/")
                val n = id.removePrefix("eip155:").takeIf { id.startsWith("eip155:") }?.toLongOrNull()
                    ?: throw ApiError(-10021, "invalid chain id: $id")
                obj("chainId" to id, "rpcUrl" to "https://${Stubs.CHAIN_HOST}/rpc/$n")
            } else {
                val sub = AuthApi.verify(auth?.removePrefix("Bearer "))?.str("sub") ?: return Reply(401, obj("message" to "unauthorized").toString())
                if (path in protectedPaths) {
                    if (hmac.isNullOrBlank()) throw ApiError(-10040, "HMAC signature required")
                    if (!hmac.equals(hmacHex(body), true)) throw ApiError(-10041, "HMAC verification failed")
                }
                val req = if (method == "GET") JsonObject(emptyMap()) else Json.parseToJsonElement(body.decodeToString()) as JsonObject
                synchronized(this) { mnemonic(path, sub, req) }
            }
        } catch (e: ApiError) {
            return Reply(200, obj("code" to e.code, "message" to e.message, "data" to e.data).toString())
        }
        return Reply(200, obj("code" to 200, "message" to "ok", "data" to data).toString())
    }

    fun handleV2(path: String, auth: String?): Reply {
        AuthApi.verify(auth?.removePrefix("Bearer ")) ?: return Reply(401, obj("message" to "unauthorized").toString())
        val p = path.split('/')  // "", accounts, from, token-transfers, chain, hash
        if (p.size != 6 || p[1] != "accounts" || p[3] != "token-transfers") return Reply(404, obj("message" to "not found").toString())
        val chain = p[4].removePrefix("eip155:").toLongOrNull()
        if (chain == null || ChainNode.ledger(chain).receipts[p[5].lowercase()] == null) {
            return Reply(404, obj("message" to "transaction not found").toString())
        }
        tokenTransfers += Triple(p[2], p[4], p[5])
        return Reply(200, obj("code" to 200, "message" to "ok").toString())
    }

    private fun mnemonic(path: String, sub: String, req: JsonObject): JsonElement? {
        val wallet = wallets[sub]
        fun w() = wallet ?: throw ApiError(-10005, "wallet not found")
        fun password(w: Wallet = w()) {
            if (!w.check(w.password == req.str("password"), -10031)) throw ApiError(-10028, "invalid password", w.status())
        }
        fun pin(b: Backup) {
            if (!b.check(b.recoveryPin == req.str("recoveryPin"), -10027)) throw ApiError(-10027, "invalid recovery PIN", b.status())
        }
        fun backup() = backups[req.str("sub") ?: sub] ?: throw ApiError(-10005, "no wallet to migrate")
        val segments = path.removePrefix("/mnemonic/").split('/')
        return when (segments[0]) {
            "check" -> obj("result" to if (wallet != null) "USER_WALLET" else if (backups[sub] != null) "NONE_USER_WALLET" else "NONE")
            "create" -> {
                if (wallet != null) throw ApiError(-10004, "wallet already exists")
                if (backups[sub] != null && req.str("ignoreBackup") != "true") throw ApiError(-10012, "a backup of an older wallet exists")
                val w = newWallet(sub, MnemonicUtils.generateMnemonic(random(16)), req)
                obj("address" to w.key(0).address, "shareC" to w.shareC)
            }
            "verify-recovery-pin" -> {
                val b = backup()
                obj("valid" to b.check(b.recoveryPin == req.str("recoveryPin"), -10027), "pinStatus" to b.status())
            }
            "migrate" -> {
                val b = backup()
                pin(b)
                if (wallet != null) throw ApiError(-10004, "wallet already exists")
                val w = newWallet(sub, b.mnemonic, req)
                backups.remove(req.str("sub") ?: sub)
                obj("address" to w.key(0).address, "shareC" to w.shareC)
            }
            "addresses" -> obj("addresses" to w().indices.map { obj("address" to w().key(it).address, "index" to it, "name" to w().names[it]) })
            "address" -> {
                password()
                val i = req.str("index")?.toInt() ?: 0
                w().indices += i
                obj("address" to w().key(i).address, "index" to i)
            }
            "verify-password" -> obj("valid" to w().check(w().password == req.str("password"), -10031), "passwordStatus" to w().status())
            "mnemonic" -> { password(); obj("mnemonic" to w().mnemonic) }
            "private-key" -> {
                password()
                val i = req.str("index")?.toInt() ?: 0
                obj("privateKey" to Numeric.toHexStringWithPrefixZeroPadded(w().key(i).ecKeyPair.privateKey, 64), "index" to i)
            }
            "share-c" -> { password(); obj("shareC" to w().shareC) }
            "recover" -> {
                if (w().shareC != req.str("shareC")) throw ApiError(-10010, "share C does not match")
                w().shareC = Numeric.toHexString(random(32))
                obj("address" to w().key(0).address, "newShareC" to w().shareC)
            }
            "change-password" -> {
                password()
                w().password = strong(req.str("newPassword"))
                obj("success" to true)
            }
            "withdraw" -> {
                if (req.str("confirmation") != "I agree to delete my data") throw ApiError(-10013, "confirmation text does not match")
                password()
                wallets.remove(sub)
                obj("success" to true)
            }
            "names" -> {
                val names = req["names"] as? JsonArray ?: throw ApiError(-10001, "names required")
                if (names.size > 10) throw ApiError(-10035, "at most 10 names")
                for (e in names) {
                    val name = e.str("name").orEmpty()
                    if (name.isNotEmpty() && name.length !in 4..24) throw ApiError(-10035, "a name has 4 to 24 characters")
                    val i = e.str("index")?.toInt() ?: w().index(e.str("address"))
                    if (name.isEmpty()) w().names.remove(i) else w().names[i] = name
                }
                null
            }
            "prepare" -> {
                val action = req.str("action")
                if (action !in setOf("sign", "send", "sign-message", "sign-typed-data")) throw ApiError(-10014, "unknown action $action")
                val uuid = UUID.randomUUID().toString()
                val expires = System.currentTimeMillis() + 300_000
                prepared[uuid] = Triple(sub, action!!, obj("expires" to expires, "params" to req["params"]))
                obj("uuid" to uuid, "expiresAt" to Instant.ofEpochMilli(expires).toString())
            }
            "sign", "send" -> {
                password()
                val tx = req["unsignedTx"] as? JsonObject ?: throw ApiError(-10001, "unsignedTx required")
                if (take(req, sub, segments[0]).get("unsignedTx") != tx) throw ApiError(-10017, "transaction differs from the prepared one")
                val chain = chainId(segments.getOrNull(1))
                if (tx.str("chainId")?.let(ChainNode::quantity)?.toLong()?.let { it != chain } == true) throw ApiError(-10018, "chain id differs")
                val signed = Numeric.toHexString(TransactionEncoder.signMessage(rawTx(tx, chain), chain, w().key(w().index(tx.str("from")))))
                if (segments[0] == "sign") {
                    obj("signedTx" to signed, "txHash" to Numeric.toHexString(Hash.sha3(Numeric.hexStringToByteArray(signed))))
                } else {
                    val ledger = ChainNode.ledger(chain)
                    val hash = try {
                        synchronized(ledger) { ledger.call("eth_sendRawTransaction", JsonArray(listOf(json(signed)))) }
                    } catch (e: RpcError) {
                        throw ApiError(-10007, "broadcast failed: ${e.message}")
                    }
                    obj("txHash" to hash)
                }
            }
            "sign-message" -> {
                password()
                val message = req.str("message").orEmpty()
                if (take(req, sub, "sign-message").str("message") != message) throw ApiError(-10017, "message differs from the prepared one")
                val bytes = if (message.matches(Regex("0x([0-9a-fA-F]{2})*"))) Numeric.hexStringToByteArray(message) else message.toByteArray()
                obj("signature" to signature(Sign.signPrefixedMessage(bytes, w().key(w().index(req.str("from") ?: req.str("address"))).ecKeyPair)))
            }
            "sign-typed-data" -> {
                password()
                val typed = req["typedData"] ?: throw ApiError(-10001, "typedData required")
                if (take(req, sub, "sign-typed-data")["typedData"] != typed) throw ApiError(-10017, "typed data differs from the prepared one")
                val chain = segments.getOrNull(1)?.takeIf { it != "0" }?.let(::chainId)
                val domainChain = (typed as? JsonObject)?.get("domain").str("chainId")?.let(ChainNode::quantity)?.toLong()
                if (chain != null && domainChain != null && chain != domainChain) throw ApiError(-10026, "domain chain id differs")
                val hash = StructuredDataEncoder(typed.toString()).hashStructuredData()
                obj("signature" to signature(Sign.signMessage(hash, w().key(w().index(req.str("from") ?: req.str("address"))).ecKeyPair, false)))
            }
            else -> throw ApiError(-10001, "unknown route $path")
        }
    }

    private fun newWallet(sub: String, mnemonic: String, req: JsonObject) =
        Wallet(mnemonic, strong(req.str("password"))).also { wallets[sub] = it }

    /** The wallet password is a six-digit PIN. */
    private fun strong(pin: String?): String =
        pin?.takeIf { it.matches(Regex("\\d{6}")) } ?: throw ApiError(-10029, "the PIN must have six digits")

    /** The params of the prepared request named by req.uuid, used up. */
    private fun take(req: JsonObject, sub: String, action: String): JsonObject {
        val (owner, act, p) = prepared.remove(req.str("uuid")) ?: throw ApiError(-10015, "unknown uuid")
        if (owner != sub || act != action) throw ApiError(-10018, "prepared for another request")
        if (p.str("expires")!!.toLong() < System.currentTimeMillis()) throw ApiError(-10016, "prepared request expired")
        return p["params"] as? JsonObject ?: JsonObject(emptyMap())
    }

    private fun chainId(segment: String?): Long =
        segment?.removePrefix("eip155:")?.toLongOrNull() ?: throw ApiError(-10021, "invalid chain id: $segment")

    private fun rawTx(tx: JsonObject, chain: Long): RawTransaction {
        val ledger = ChainNode.ledger(chain)
        fun q(k: String) = ChainNode.quantity(tx.str(k))
        val from = tx.str("from") ?: throw ApiError(-10001, "from required")
        val nonce = q("nonce") ?: synchronized(ledger) { ledger.nonce(from) }
        val gas = q("gasLimit") ?: q("gas") ?: ChainNode.intrinsicGas(tx.str("data"), tx.str("to") == null)
        val to = tx.str("to").orEmpty()
        val value = q("value") ?: BigInteger.ZERO
        val data = tx.str("data").orEmpty()
        val gasPrice = q("gasPrice")
        return if (gasPrice != null && q("maxFeePerGas") == null) {
            RawTransaction.createTransaction(nonce, gasPrice, gas, to, value, data)
        } else {
            val tip = q("maxPriorityFeePerGas") ?: ChainNode.GWEI
            RawTransaction.createTransaction(chain, nonce, gas, to, value, data, tip, q("maxFeePerGas") ?: (ledger.baseFee * BigInteger.TWO + tip))
        }
    }

    private fun signature(s: Sign.SignatureData) = Numeric.toHexString(s.r + s.s + s.v)

    private fun hmacHex(body: ByteArray): String {
        val key = java.util.Base64.getUrlDecoder().decode(Stubs.hmacKey)
        return Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(key, "HmacSHA256")); doFinal(body) }.joinToString("") { "%02x".format(it) }
    }
}
