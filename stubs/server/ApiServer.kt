// Stand-in for the app's JSON API backend (not available): a JDK HttpServer on 127.0.0.1 that answers
// the endpoints of unnamed.AppConfig / ApiPaths, each in the wrapper WireResponseParser picks for its
// path. The token call (POST of the AES-encrypted app info to the base address) is decrypted and
// checked, and issues a random token with an expiry plus a Date header; every other call needs a live
// token in Authorization. Servers, OpenVPN configs, app config, ads and geo-IP rows come from the JSON
// files in stubs/data (on the classpath under stubs/); logs, IP-value logs and feedback are kept in
// memory for a test to read back.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import unnamed.WireBaseAPI

class ApiServer(
    private val port: Int = 0,
    /** How long an issued token stays valid. */
    private val tokenLifetimeMs: Long = 60 * 60 * 1000L,
    /** How far the app's timeStamp may be from this server's clock (the app corrects it from the Date header). */
    private val clockSkewMs: Long = 10 * 60 * 1000L
) {
    data class IssuedToken(val value: String, val expireTime: Long, val deviceId: String, val packageName: String)

    private val gson = Gson()
    private val random = SecureRandom()
    private val servers = data("servers.json").asJsonArray
    private val appConfig = data("app_config.json").asJsonObject
    private val ads = data("ads.json").asJsonArray
    private val geoIp = data("geo_ip.json").asJsonArray

    private val issued = CopyOnWriteArrayList<IssuedToken>()
    private val logList = CopyOnWriteArrayList<Map<String, String>>()
    private val ipValueList = CopyOnWriteArrayList<Map<String, String>>()
    private val feedbackList = CopyOnWriteArrayList<Map<String, String>>()

    private var http: HttpServer? = null
    private var executor: ExecutorService? = null

    /** Tokens issued so far, oldest first. */
    val tokens: List<IssuedToken> get() = issued.toList()
    /** Bodies of POST log/event, as field -> value. */
    val logs: List<Map<String, String>> get() = logList.toList()
    /** Query parameters of GET log/ip-value. */
    val ipValueLogs: List<Map<String, String>> get() = ipValueList.toList()
    /** Bodies of POST feedback, as field -> value. */
    val feedback: List<Map<String, String>> get() = feedbackList.toList()

    /** Base address, ending with "/"; valid after [start]. */
    val url: String get() = "http://127.0.0.1:${checkNotNull(http) { "not started" }.address.port}/"

    /** Starts listening and points the app at this server (system property `wire.api.url`). */
    fun start(): ApiServer = apply {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        executor = Executors.newCachedThreadPool().also { server.executor = it }
        server.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                runCatching { reply(ex, 400, Triple("status", "message", "data"), 400, "bad request: $e", null) }
            } finally {
                ex.close()
            }
        }
        server.start()
        http = server
        System.setProperty("wire.api.url", url)
    }

    fun stop() {
        http?.stop(0)
        executor?.shutdownNow()
        http = null
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        val method = ex.requestMethod
        val query = parseQuery(ex.requestURI.rawQuery)
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        // The wrapper's keys for (status, message, data), per WireResponseParser's choice for the path.
        val keys = when (path) {
            "" -> Triple("backState", "exegesis", "information")             // TokenData
            "server/list" -> Triple("ship", "notes", "means")                // ServerListData
            "server/info" -> Triple("state", "exegesis", "data")             // ServerInfoData
            "app/config" -> Triple("ship", "gloss", "means")                 // AppData
            "ad/list" -> Triple("ship", "annotate", "detail")                // SAdData
            "ip/geo" -> Triple("turnBack", "explain", "news")                // WireIpData
            "log/event" -> Triple("turnBack", "footNote", "data")            // WireLogData
            "log/ip-value" -> Triple("state", "explanatoryNote", "dataInfo") // WireIPValueLogData
            "feedback" -> Triple("returnStatus", "exegesis", "detail")       // FeedbackData
            else -> return reply(ex, 404, Triple("status", "message", "data"), 404, "no such path: /$path", null)
        }
        val wantPost = path == "" || path == "log/event" || path == "feedback"
        if (method != if (wantPost) "POST" else "GET") return reply(ex, 405, keys, 405, "method $method not allowed", null)
        if (path == "") return token(ex, keys, body)
        val token = ex.requestHeaders.getFirst("Authorization")
        if (issued.none { it.value == token && it.expireTime >= System.currentTimeMillis() }) {
            return reply(ex, 200, keys, 401, "token missing or expired", null)
        }
        val (status, message, data) = when (path) {
            "server/list" -> Triple(200, "ok", JsonArray().apply {
                servers.map { it.asJsonObject }.forEach { s ->
                    add(JsonObject().apply { listOf("proveNo", "enName", "locationIp", "nodeTitle").forEach { add(it, s[it]) } })
                }
            })
            "server/info" -> servers.map { it.asJsonObject }.firstOrNull { it["proveNo"].asString == query["packingNum"] }
                ?.let { s ->
                    Triple(200, "ok", JsonObject().apply {
                        add("settlement", s["settlement"])
                        addProperty("connectionParam", s["config"].asJsonArray.joinToString("\n", postfix = "\n") { it.asString })
                        add("hardwareNum", s["hardwareNum"])
                        add("netAge", s["netAge"])
                    })
                } ?: Triple(404, "no node ${query["packingNum"]}", null)
            "app/config" -> Triple(200, "ok", appConfig)
            "ad/list" -> Triple(200, "ok", ads)
            "ip/geo" -> {
                // The app sends an empty address when not connected: look up the caller then.
                val ip = query["zoneAddress"].takeUnless { it.isNullOrEmpty() } ?: ex.remoteAddress.address.hostAddress
                geoIp.map { it.asJsonObject }.firstOrNull { it["IP"].asString == ip }
                    ?.let { Triple(200, "ok", it) } ?: Triple(404, "no geo data for $ip", null)
            }
            "log/event" -> keep(logList, jsonFields(body)).let { Triple(200, "ok", gson.toJsonTree(it.toString())) }
            "log/ip-value" -> keep(ipValueList, query).let { Triple(200, "ok", JsonObject().apply { addProperty("id", it) }) }
            else -> { // feedback
                val fields = jsonFields(body)
                if (fields["catalog"].isNullOrBlank()) Triple(400, "feedback content is empty", null)
                else Triple(200, "ok", gson.toJsonTree(keep(feedbackList, fields).toString()))
            }
        }
        reply(ex, 200, keys, status, message, data)
    }

    /** Decrypts and checks the app info, then issues a token (TokenData's data is WireToken: nullityTime, key). */
    private fun token(ex: HttpExchange, keys: Triple<String, String, String>, body: String) {
        val info = try {
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(WireBaseAPI.aesKey.toByteArray(Charsets.UTF_8), "AES"))
            jsonFields(cipher.doFinal(Base64.getDecoder().decode(body.trim())).toString(Charsets.UTF_8))
        } catch (e: Exception) {
            return reply(ex, 200, keys, 400, "bad token request: ${e.javaClass.simpleName}", null)
        }
        val now = System.currentTimeMillis()
        val problem = when {
            info["appId"] != WireBaseAPI.appId -> "unknown appId"
            info["deviceId"].isNullOrEmpty() || info["packageName"].isNullOrEmpty() -> "deviceId and packageName required"
            (info["timeStamp"]?.toLongOrNull() ?: 0L).let { Math.abs(it - now) > clockSkewMs } -> "timeStamp out of range"
            else -> null
        }
        if (problem != null) return reply(ex, 200, keys, 400, problem, null)
        val token = IssuedToken(ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) },
            now + tokenLifetimeMs, info["deviceId"]!!, info["packageName"]!!)
        issued.add(token)
        reply(ex, 200, keys, 200, "ok", JsonObject().apply {
            addProperty("nullityTime", token.expireTime)
            addProperty("key", token.value)
        })
    }

    private fun reply(ex: HttpExchange, code: Int, keys: Triple<String, String, String>, status: Int, message: String, data: JsonElement?) {
        val json = JsonObject().apply {
            addProperty(keys.first, status)
            addProperty(keys.second, message)
            add(keys.third, data)
        }
        val bytes = gson.toJson(json).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.responseHeaders.set("Date", SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("GMT") }.format(Date()))
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    /** Adds a record and returns its 1-based id. */
    private fun keep(list: MutableList<Map<String, String>>, record: Map<String, String>): Int =
        synchronized(list) { list.add(record); list.size }

    private fun jsonFields(text: String): Map<String, String> =
        JsonParser.parseString(text).asJsonObject.entrySet()
            .associate { (k, v) -> k to if (v.isJsonPrimitive) v.asString else v.toString() }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun data(name: String): JsonElement {
        val stream = ApiServer::class.java.classLoader.getResourceAsStream("stubs/$name")
            ?: error("stubs/$name not on the classpath (stubs/data)")
        return stream.bufferedReader().use { JsonParser.parseReader(it) }
    }
}
