// Stand-in for RxHttp's rxhttp.wrapper.cache.CacheMode (RxHttp is not served here): the cache modes the app uses.
package rxhttp.wrapper.cache

enum class CacheMode {
    /** Network only; the response is not read from the cache. */
    ONLY_NETWORK,

    /** Read the cache first; request the network when nothing valid is cached. */
    READ_CACHE_FAILED_REQUEST_NETWORK,

    /** Request the network first; read the cache when the request fails. */
    REQUEST_NETWORK_FAILED_READ_CACHE,
}
