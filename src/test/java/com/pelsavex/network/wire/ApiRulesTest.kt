package com.pelsavex.network.wire

import com.google.gson.JsonObject
import com.pelsavex.network.wire.api.data.WireToken
import com.pelsavex.network.wire.api.util.TokenTool
import com.tencent.mmkv.MMKV
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rxhttp.wrapper.exception.ParseException
import stubs.server.ApiServer
import unnamed.ApiPaths
import unnamed.WireBaseAPI
import unnamed.WireResponseParser

/** The rules the start jobs rest on: the response parser, token reuse, and the clock sync. */
@RunWith(RobolectricTestRunner::class)
class ApiRulesTest : WireTestBase() {

    private val offset get() = MMKV.defaultMMKV().decodeLong("key_difference_time")

    private fun <T : Any> parse(url: String, body: String, type: Type = String::class.java, date: String? = null): T {
        val response = Response.Builder()
            .request(Request.Builder().url(url).build()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
            .apply { if (date != null) header("Date", date) }
            .body(body.toResponseBody("application/json".toMediaType())).build()
        return WireResponseParser<T>(type).onParse(response)
    }

    private fun wrapped(keys: List<String>, status: Int, data: String?) =
        JsonObject().apply { addProperty(keys[0], status); addProperty(keys[1], "note"); addProperty(keys[2], data) }.toString()

    /** An HTTP Date header [ms] away from now. */
    private fun httpDate(ms: Long) = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("GMT") }.format(Date(System.currentTimeMillis() + ms))

    @Test
    fun parserReadsEachPathWithItsOwnWrapper() {
        val generic = listOf("status", "message", "data")
        val wrappers = mapOf(
            ApiPaths.tokenPath() to listOf("backState", "exegesis", "information"),
            ApiPaths.serverListPath() to listOf("ship", "notes", "means"),
            ApiPaths.serverInfoPath() to listOf("state", "exegesis", "data"),
            ApiPaths.appPath() to listOf("ship", "gloss", "means"),
            ApiPaths.sAdPath() to listOf("ship", "annotate", "detail"),
            ApiPaths.wireIpPath() to listOf("turnBack", "explain", "news"),
            ApiPaths.wireLogPath() to listOf("turnBack", "footNote", "data"),
            ApiPaths.wireIpValueLogPath() to listOf("state", "explanatoryNote", "dataInfo"),
            ApiPaths.feedbackPath() to listOf("returnStatus", "exegesis", "detail"),
            WireBaseAPI.baseUrl + "other" to generic
        )
        for ((url, keys) in wrappers) {
            // Status 200 with data gives the data; the query does not change the path.
            assertEquals(url, "v", parse<String>("$url?t=1", wrapped(keys, 200, "v")))
            // Any other status, and 200 without data, fail with the status as the error code.
            for ((status, data) in listOf(401 to "v", 500 to null, 200 to null)) {
                val e = assertThrows(url, ParseException::class.java) { parse<String>(url, wrapped(keys, status, data)) }
                assertEquals(url, status.toString(), e.errorCode)
                assertEquals("note", e.message)
            }
            // Another path's keys are not read: the status stays 0.
            if (keys != generic) {
                val e = assertThrows(url, ParseException::class.java) { parse<String>(url, wrapped(generic, 200, "v")) }
                assertEquals(url, "0", e.errorCode)
            }
        }
    }

    @Test
    fun clockSyncStoresOnlyOffsetsBeyondOneMinute() {
        TokenTool.syncServerTime(httpDate(45_000))
        assertEquals(0L, offset)
        TokenTool.syncServerTime(httpDate(75_000))
        assertEquals(75_000.0, offset.toDouble(), 2_000.0)
        // A smaller drift keeps the offset in use; a larger one the other way replaces it.
        TokenTool.syncServerTime(httpDate(-45_000))
        assertEquals(75_000.0, offset.toDouble(), 2_000.0)
        TokenTool.syncServerTime(httpDate(-75_000))
        assertEquals(-75_000.0, offset.toDouble(), 2_000.0)
        TokenTool.syncServerTime("not a date")
        assertEquals(-75_000.0, offset.toDouble(), 2_000.0)
        // Of the responses, only the token answer's Date header syncs the clock.
        val token = """{"backState":200,"exegesis":"ok","information":{"nullityTime":1,"key":"k"}}"""
        parse<WireToken>(ApiPaths.serverListPath(), token.replace("backState", "ship").replace("information", "means"),
            WireToken::class.java, httpDate(600_000))
        assertEquals(-75_000.0, offset.toDouble(), 2_000.0)
        assertEquals("k", parse<WireToken>(ApiPaths.tokenPath(), token, WireToken::class.java, httpDate(600_000)).tokenValue)
        assertEquals(600_000.0, offset.toDouble(), 2_000.0)
    }

    @Test
    fun tokenIsReusedUntilTwoMinutesBeforeItExpires() {
        // Let the app's own start requests finish against the class's server first.
        assertTrue(settle { MMKV.defaultMMKV().decodeBool("key_install_log") })
        val short = ApiServer(0, tokenLifetimeMs = 180_000).start()
        try {
            TokenTool::class.java.getDeclaredField("wireToken").apply { isAccessible = true }.set(null, null)
            fun token() = runBlocking { TokenTool.getHeaderMap(app) }!!["Authorization"]
            val first = token()
            assertEquals(short.tokens.single().value, first)
            // The offset moves the app's clock: 130 s before expiry the token is still used...
            MMKV.defaultMMKV().encode("key_difference_time", 50_000L)
            assertEquals(first, token())
            assertEquals(1, short.tokens.size)
            // ...110 s before expiry, inside the last two minutes, a new one is fetched.
            MMKV.defaultMMKV().encode("key_difference_time", 70_000L)
            val second = token()
            assertNotEquals(first, second)
            assertEquals(second, short.tokens.last().value)
        } finally {
            short.stop()
            System.setProperty("wire.api.url", server.url)
        }
    }
}
