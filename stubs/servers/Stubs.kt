/*
 * Starts the stand-ins for the servers that the SDK talks to and that can't be had here: the auth
 * API and the OAuth page (AuthApi.kt), the wallet gateway and wallet server v2 (Gateway.kt) and the
 * chain node (ChainNode.kt). The SDK's URLs are fixed https hosts without a port, so all of them
 * share one HTTPS listener on port 443 of the first free 127.0.0.N and are told apart by path. The
 * setting that points the hosts at it is a hosts file (-Djdk.net.hosts.file) and the trust store
 * holding its self-signed certificate (-Djavax.net.ssl.trustStore); start() writes both.
 */
package io.galdator.crossxsdk.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

object Stubs {
    const val CHAIN_HOST = "chain-node.staging.example"
    val HOSTS = listOf(
        "auth.staging.example", "oauth.staging.example", "wallet-gateway.staging.example",
        "wallet-server.staging.example", CHAIN_HOST,
    )
    private const val PASS = "stubpass"

    /** Key of the HMAC on the protected wallet routes, for CrossxSdkContext.create(..., hmacKey). */
    val hmacKey: String = System.getProperty("stubs.hmacKey")
        ?: b64u(random(32)).also { System.setProperty("stubs.hmacKey", it) }

    private var server: HttpsServer? = null

    /** Starts the listener once a JVM and returns its address (started by another class loader, too). */
    @Synchronized
    fun start(): String {
        System.getProperty("stubs.address")?.let { return it }
        val hosts = File(System.getProperty("jdk.net.hosts.file") ?: "target/stubs/hosts")
        val p12 = File(System.getProperty("javax.net.ssl.trustStore") ?: "target/stubs/tls.p12")
        p12.parentFile.mkdirs()
        if (!p12.exists()) {
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val cmd = listOf(
                keytool, "-genkeypair", "-alias", "stubs", "-keyalg", "EC", "-groupname", "secp256r1",
                "-dname", "CN=stubs", "-ext", "SAN=" + HOSTS.joinToString(",") { "dns:$it" }, "-validity", "3650",
                "-storetype", "PKCS12", "-keystore", p12.path, "-storepass", PASS,
            )
            check(ProcessBuilder(cmd).inheritIO().start().waitFor() == 0) { "keytool failed" }
        }
        val ks = KeyStore.getInstance("PKCS12").apply { p12.inputStream().use { load(it, PASS.toCharArray()) } }
        val kmf = KeyManagerFactory.getInstance("SunX509").apply { init(ks, PASS.toCharArray()) }
        val ssl = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        val s = (1..99).firstNotNullOf { n ->
            runCatching { HttpsServer.create(InetSocketAddress("127.0.0.$n", 443), 0) }.getOrNull()
        }
        s.httpsConfigurator = HttpsConfigurator(ssl)
        s.createContext("/") { handle(it) }
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "stubs").apply { isDaemon = true } }
        s.start()
        server = s
        val address = s.address.address.hostAddress
        hosts.writeText("$address ${HOSTS.joinToString(" ")}\n127.0.0.1 localhost\n")
        System.setProperty("stubs.address", address)
        return address
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val address = start()
        println("Stand-ins listening on https://$address:443 for ${HOSTS.joinToString(", ")}")
        println("hosts file: ${File(System.getProperty("jdk.net.hosts.file") ?: "target/stubs/hosts").absolutePath}")
        println("HMAC key: $hmacKey")
        println("try: curl -k --resolve auth.staging.example:443:$address https://auth.staging.example/.well-known/jwks.json")
        Thread.currentThread().join()
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val query = params(ex.requestURI.rawQuery)
        val body = ex.requestBody.readBytes()
        val auth = ex.requestHeaders.getFirst("Authorization")
        val reply = try {
            when {
                path.startsWith("/api/v1/") ->
                    Gateway.handle(ex.requestMethod, path.removePrefix("/api/v1"), body, auth, ex.requestHeaders.getFirst("X-HMAC-Signature"))
                path.startsWith("/api/v2/") -> Gateway.handleV2(path.removePrefix("/api/v2"), auth)
                path.startsWith("/rpc/") -> ChainNode.handle(path.removePrefix("/rpc/"), body)
                else -> AuthApi.handle(path, query, body)
            }
        } catch (e: Exception) {
            Reply(500, obj("message" to e.toString()).toString())
        }
        val bytes = reply.body.toByteArray()
        reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun params(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
}

class Reply(val status: Int, val body: String, val headers: Map<String, String> = emptyMap())

internal fun random(n: Int) = ByteArray(n).also { SecureRandom().nextBytes(it) }

internal fun b64u(b: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(b)

/** A JSON object of the non-null pairs. */
internal fun obj(vararg pairs: Pair<String, Any?>) = JsonObject(pairs.filter { it.second != null }.associate { it.first to json(it.second) })

internal fun json(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is List<*> -> JsonArray(v.map(::json))
    else -> JsonPrimitive(v.toString())
}

internal fun JsonElement?.str(key: String) = ((this as? JsonObject)?.get(key) as? JsonPrimitive)?.contentOrNull
