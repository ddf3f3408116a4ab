// Stand-in for RxHttp's request builder rxhttp.RxHttp (not served here), on OkHttp: GET with query
// parameters, JSON POST, byte-body POST, headers, cache mode and cache time, and toAwait(parser).
package rxhttp

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.CacheControl
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import rxhttp.wrapper.cache.CacheMode
import rxhttp.wrapper.coroutines.Await
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.parse.Parser

class RxHttp private constructor(private val method: String, private val url: String) {

    private val params = LinkedHashMap<String, Any?>()
    private val headers = Headers.Builder()
    private var body: RequestBody? = null
    private var cacheMode: CacheMode = RxHttpPlugins.cacheMode
    private var cacheValidTime: Long = RxHttpPlugins.cacheValidTime

    /** A query parameter (GET) or a field of the JSON body (postJson). */
    fun add(key: String, value: Any?): RxHttp = apply { params[key] = value }

    /** Adds every field of a JSON object text to the JSON body. */
    fun addAll(jsonObject: String): RxHttp = apply {
        JsonParser.parseString(jsonObject).asJsonObject.entrySet().forEach { params[it.key] = it.value }
    }

    fun addAllHeader(headers: Map<String, String>): RxHttp = apply { headers.forEach { this.headers.add(it.key, it.value) } }

    fun setBody(content: ByteArray, contentType: MediaType?): RxHttp = apply { body = content.toRequestBody(contentType) }

    fun setCacheMode(cacheMode: CacheMode): RxHttp = apply { this.cacheMode = cacheMode }

    /** How long, in ms, a cached response may be used. */
    fun setCacheValidTime(cacheValidTime: Long): RxHttp = apply { this.cacheValidTime = cacheValidTime }

    fun <T> toAwait(parser: Parser<T>): Await<T> = object : Await<T> {
        override suspend fun await(): T = withContext(Dispatchers.IO) {
            execute().use { response ->
                if (!response.isSuccessful) throw HttpStatusCodeException(response)
                parser.onParse(response)
            }
        }
    }

    private fun buildRequest(): Request {
        val builder = Request.Builder().headers(headers.build())
        if (method == "GET") {
            val urlBuilder = url.toHttpUrl().newBuilder()
            params.forEach { urlBuilder.addQueryParameter(it.key, it.value?.toString()) }
            builder.url(urlBuilder.build()).get()
        } else {
            builder.url(url).post(body ?: Gson().toJson(params).toRequestBody(JSON))
        }
        return builder.build()
    }

    private fun execute(): Response {
        val client = RxHttpPlugins.okClient
        val request = buildRequest()
        val response = when (cacheMode) {
            CacheMode.ONLY_NETWORK -> network(client, request)
            CacheMode.READ_CACHE_FAILED_REQUEST_NETWORK -> readCache(client, request) ?: network(client, request)
            CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE -> try {
                network(client, request)
            } catch (e: IOException) {
                readCache(client, request) ?: throw e
            }
        }
        if (RxHttpPlugins.isDebug) {
            Log.d("RxHttp", "${request.method} ${response.request.url} -> ${response.code}")
        }
        return response
    }

    private fun network(client: OkHttpClient, request: Request): Response =
        client.newCall(request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build()).execute()

    /** The cached response still within the cache time, or null (OkHttp answers 504 when it has none). */
    private fun readCache(client: OkHttpClient, request: Request): Response? {
        val maxStale = (cacheValidTime / 1000).coerceIn(0, Int.MAX_VALUE.toLong()).toInt()
        val cacheControl = CacheControl.Builder().onlyIfCached().maxStale(maxStale, TimeUnit.SECONDS).build()
        // This reads OkHttp's HTTP cache, which keeps only GET responses whose headers allow
        // caching, so a POST or an uncacheable reply is never found here. RxHttp keeps responses
        // in a cache of its own instead.
        val response = client.newCall(request.newBuilder().cacheControl(cacheControl).build()).execute()
        if (response.code == 504) {
            response.close()
            return null
        }
        return response
    }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()

        @JvmStatic
        fun get(url: String): RxHttp = RxHttp("GET", url)

        @JvmStatic
        fun postJson(url: String): RxHttp = RxHttp("POST", url)

        @JvmStatic
        fun postBody(url: String): RxHttp = RxHttp("POST", url)
    }
}
