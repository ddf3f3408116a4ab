// Stand-in for RxHttp's rxhttp.RxHttpPlugins: holds the OkHttpClient, the cache settings and the debug flag.
package rxhttp

import java.io.File
import okhttp3.Cache
import okhttp3.OkHttpClient
import rxhttp.wrapper.cache.CacheMode

object RxHttpPlugins {
    internal var okClient: OkHttpClient = OkHttpClient()
        private set
    internal var cacheMode: CacheMode = CacheMode.ONLY_NETWORK
        private set
    internal var cacheValidTime: Long = Long.MAX_VALUE
        private set
    internal var isDebug: Boolean = false
        private set

    @JvmStatic
    fun init(okHttpClient: OkHttpClient): RxHttpPlugins = apply { okClient = okHttpClient }

    /** Caches responses in [directory] (an OkHttp [Cache] of [maxSize] bytes); [cacheValidTime] in ms. */
    fun setCache(directory: File, maxSize: Long, cacheMode: CacheMode, cacheValidTime: Long): RxHttpPlugins = apply {
        okClient = okClient.newBuilder().cache(Cache(directory, maxSize)).build()
        this.cacheMode = cacheMode
        this.cacheValidTime = cacheValidTime
    }

    fun setDebug(debug: Boolean): RxHttpPlugins = apply { isDebug = debug }
}
