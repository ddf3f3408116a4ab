package unnamed

import com.pelsavex.network.wire.admob.base.AdsConfig
import com.pelsavex.network.wire.admob.base.AdsRepository
import java.util.concurrent.ConcurrentHashMap

/**
 * One loaded (or loading) ad and what is reported about it. The companion is the registry of cached ads, one
 * entry per cache slot.
 *
 * AdState fields as the managers use them: cacheExpiryMillis is when the load started, rewardedLoaded is
 * "loading", preloadEnabled is "loaded", bannerVisible is "shown", prefix is the server's country ISO,
 * networkName the server node id, placementId the info server id and debugInfo the user device id.
 */
class AdCache : AdState() {

    /** Loaded while connected: the server fields are filled in. */
    var serverSelected: Boolean = false
    var serverIp: String = ""
    var buttonStatus: Int = 2
    /** Only the first click is counted and reported. */
    var clickReported: Boolean = false
    var interstitialAd: InterstitialAd? = null
    var nativeAd: NativeAd? = null

    val isHybridData: Boolean get() = serverSelected
    val adZone: String get() = serverIp
    val adPattern: String get() = adTypeName
    /** The platform the ad list names for this unit id. */
    val plateType: String
        get() = AdsRepository.getInstance().adList.firstOrNull { it.adsId.trim() == adUnitId }?.adsPlatform ?: ""

    fun isLoaded(): Boolean = preloadEnabled

    /** A shown interstitial can't be shown again. */
    fun isExpired(): Boolean = bannerVisible

    fun isReadyToShow(): Boolean = isLoaded() && !isExpired()

    /** Paid events are reported with the connected server, so only for ads loaded while connected. */
    fun shouldLogPaid(): Boolean = serverSelected

    class Entry(val ad: AdCache, val time: Long)

    companion object {
        private val entries = ConcurrentHashMap<AdsConfig.AdCachePosition, Entry>()

        fun wrap(ad: AdCache, time: Long): Entry = Entry(ad, time)

        fun put(position: AdsConfig.AdCachePosition, entry: Entry) {
            entries[position] = entry
        }

        fun get(position: AdsConfig.AdCachePosition): Entry? = entries[position]

        fun remove(position: AdsConfig.AdCachePosition) {
            entries.remove(position)
        }

        fun contains(position: AdsConfig.AdCachePosition): Boolean = entries.containsKey(position)
    }
}

fun isAdCached(position: AdsConfig.AdCachePosition): Boolean = AdCache.contains(position)
