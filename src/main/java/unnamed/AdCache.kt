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
    private var serverSelected: Boolean = false
    private var serverIp: String = ""
    private var buttonStatus: Int = 2
    /** Only the first click is counted and reported. */
    private var clickReported: Boolean = false
    private var interstitialAd: InterstitialAd? = null
    private var nativeAd: NativeAd? = null

    val isHybridData: Boolean get() = serverSelected
    val adZone: String get() = serverIp
    val adPattern: String get() = adTypeName
    /** The platform the ad list names for this unit id. */
    val plateType: String
        get() = AdsRepository.getInstance().adList.firstOrNull { it.adsId.trim() == adUnitId }?.adsPlatform ?: ""

    fun setAdId(id: String) { adUnitId = id }
    fun setPosition(position: AdsConfig.AdPosition) { adPosition = position }
    fun setPositionName(name: String) { adTag = name }
    /** The event type reported for this ad. */
    fun getAdInfo(): AdsConfig.AdType = adType

    fun setButtonStatus(status: Int) { buttonStatus = status }
    fun getButtonStatus(): Int = buttonStatus
    fun setNativeAd(ad: NativeAd?) { nativeAd = ad }
    fun getNativeAd(): NativeAd? = nativeAd
    fun setInterstitialAd(ad: InterstitialAd?) { interstitialAd = ad }
    fun getInterstitialAd(): InterstitialAd? = interstitialAd

    fun setLoading(loading: Boolean) { rewardedLoaded = loading }
    fun isLoading(): Boolean = rewardedLoaded
    fun setLoadStartTime(time: Long) { cacheExpiryMillis = time }
    fun getLoadStartTime(): Long = cacheExpiryMillis
    fun setLoaded(loaded: Boolean) { preloadEnabled = loaded }
    fun isLoaded(): Boolean = preloadEnabled
    fun setShown(shown: Boolean) { bannerVisible = shown }
    fun isShown(): Boolean = bannerVisible
    fun setClicked(clicked: Boolean) { clickReported = clicked }
    fun isClicked(): Boolean = clickReported
    fun setClickReported(clicked: Boolean) = setClicked(clicked)
    fun isClickReported(): Boolean = clickReported

    fun setConnected(connected: Boolean) { serverSelected = connected }
    fun setServerSelected(connected: Boolean) = setConnected(connected)
    fun setCountryIso(iso: String) { prefix = iso }
    fun setServerNodeId(id: String) { networkName = id }
    fun setInfoServerId(id: String) { placementId = id }
    fun setServerIp(ip: String) { serverIp = ip }
    fun setUserDevId(id: String) { debugInfo = id }

    /** A shown interstitial can't be shown again. */
    fun isReadyToShow(): Boolean = isLoaded() && !isShown()

    /** Paid events are reported with the connected server, so only for ads loaded while connected. */
    fun shouldLogPaid(): Boolean = serverSelected
    fun isRevenueReportEnabled(): Boolean = shouldLogPaid()

    class Entry(val ad: AdCache, val time: Long) {
        val cacheInfo: AdCache get() = ad
    }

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

/** AdManager's names for the same registry. */
object AdCacheManager {
    fun createEntry(ad: AdCache, time: Long): AdCache.Entry = AdCache.wrap(ad, time)
    fun hasCache(position: AdsConfig.AdCachePosition): Boolean = AdCache.contains(position)
    fun getCache(position: AdsConfig.AdCachePosition): AdCache.Entry? = AdCache.get(position)
    fun removeCache(position: AdsConfig.AdCachePosition) = AdCache.remove(position)
}

fun isAdCached(position: AdsConfig.AdCachePosition): Boolean = AdCache.contains(position)
