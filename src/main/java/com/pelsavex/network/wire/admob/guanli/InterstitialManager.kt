/*
 * Loads, caches and shows interstitial ads for two cache slots, a connect slot and a disconnect
 * slot, through one shared instance. A load puts a placeholder AdCache entry into its slot at
 * once. LoadCallback later replaces that entry with the loaded ad or removes it on failure, and
 * posts each outcome on the "key_ad_status" bus. Showing reads a slot, calls show on a ready ad
 * and records lastShowPosition, which the full-screen callbacks then report as the show position.
 * Once an ad is displayed its slot is emptied, so the next preloadIfNeeded call starts a fresh
 * load.
 */
package com.pelsavex.network.wire.admob.guanli

import android.app.Activity
import android.content.Context
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mmkv.MMKV
import com.pelsavex.network.wire.admob.base.AdsConfig
import com.pelsavex.network.wire.api.WireApiCommon
import com.pelsavex.network.wire.api.util.ApiTool
import com.pelsavex.network.wire.base.WireVpnApp
import com.pelsavex.network.wire.util.ext.LogExt
import java.util.Date
import unnamed.AdCache
import unnamed.AdError
import unnamed.AdRequest
import unnamed.AdValue
import unnamed.FullScreenContentCallback
import unnamed.InterstitialAd
import unnamed.InterstitialAdLoadCallback
import unnamed.LoadAdError

/**
 * The throttle fields below are read and written without any locking; the single instance is
 * obtained through the companion's instance property.
 */
class InterstitialManager {

    /**
     * Together with lastLoadKey this drives the one-second duplicate-load check in loadAd, and
     * only the most recent key is remembered.
     */
    private var lastLoadTime: Long = 0L
    private var lastLoadKey:String = ""
    /**
     * Set only after a successful show, so failed attempts never start the 500 ms quiet period.
     */
    private var lastShowAttemptTime: Long = 0

    private val tag = "ADS_I"

    /**
     * Every full-screen callback reports this position rather than the one the ad was loaded for,
     * so an ad loaded for one position but shown at another is reported under the second.
     */
    private var lastShowPosition: AdsConfig.AdPosition = AdsConfig.AdPosition.NULL
    /**
     * Only the connect slot is tried, the show result is dropped, and no load is started when
     * nothing is ready.
     */
    fun showIfAllowed(
        activity: Activity,
        adPosition: AdsConfig.AdPosition,
      ) {
        if (!AdShowCheck.canShow(adPosition)) return

        tryShowAd(activity,adPosition,AdsConfig.AdCachePosition.INTERSTITIAL_CONNECT)

    }

    /**
     * Returns true only when the slot holds a ready ad with a non-null InterstitialAd and show was
     * called; interstitialEnabled is set true just before showing and false on every other path.
     */
    fun tryShowAd(
        activity: Activity,
        adPosition: AdsConfig.AdPosition,
        cachePosition: AdsConfig.AdCachePosition
    ): Boolean {
        val cachedHolder  = AdCache.get(cachePosition)
        cachedHolder?.ad?.let { ad->
            if (ad.isReadyToShow()){
                LogExt.logD("showInterstitialAd SHOW READY",tag)
                val  interstitialAd = ad.getInterstitialAd()
                if (interstitialAd != null){
                    lastShowPosition = adPosition
                    AdsConfig.interstitialEnabled = true
                    interstitialAd.show(activity)
                    return true
                }else{
                    LogExt.logD("showInterstitialAd SHOW FAILED",tag)
                   // A ready entry without an InterstitialAd is dropped from the cache, so a later
                   // preload can load this slot again.
                   AdCache.remove(cachePosition)
                }
            }
        }
        AdsConfig.interstitialEnabled = false
        return false
    }
    /**
     * Tries the connect slot first, then the disconnect slot. Example: a success at t=10000 sets
     * lastShowAttemptTime, so a call at t=10300 returns false at once (300 < 500) without showing
     * or preloading, while a call at t=10600 goes through.
     */
    fun tryShowOrLoad(
        activity: Activity,
        adPosition: AdsConfig.AdPosition,
        isConnect: Boolean
    ): Boolean {
        val now = System.currentTimeMillis()
        // Ignore repeated show requests within 500 ms of a successful show
        if (now - lastShowAttemptTime < 500) return false
         if (!AdShowCheck.canShow(adPosition)) return false
        var success = tryShowAd(activity,adPosition,AdsConfig.AdCachePosition.INTERSTITIAL_CONNECT)
        if (!success){
           success =  tryShowAd(activity,adPosition,AdsConfig.AdCachePosition.INTERSTITIAL_DISCONNECT)
        }
        if (success){
            lastShowAttemptTime = System.currentTimeMillis()
            return true
        }
        // Nothing could be shown, so the slot chosen by isConnect is loaded or refreshed for a
        // later call, with the activity serving as the load Context.
        preloadIfNeeded(activity,adPosition,isConnect)
        return false
    }

    // True when no connect ad is cached or the cached one is ready to show
    fun needsConnectAdLoad() : Boolean{
        // When an entry exists the result is its ad's ready flag, so an entry that is still
        // loading gives false.
        val cachedHolder  = AdCache.get(AdsConfig.AdCachePosition.INTERSTITIAL_CONNECT)
        if (cachedHolder == null){
            return true
        }
        val ad = cachedHolder.ad
        return ad.isReadyToShow()
    }
    /**
     * Starts a load only when the slot is empty, its ad was shown, or its loaded ad is older than
     * 120000 ms; an entry that is still loading is left alone.
     */
    fun preloadIfNeeded(
        context: Context,
        adPosition: AdsConfig.AdPosition,
        isConnect:Boolean,
    ) {
        val position = if (isConnect) {
            AdsConfig.AdCachePosition.INTERSTITIAL_CONNECT
        } else {
            AdsConfig.AdCachePosition.INTERSTITIAL_DISCONNECT
        }
        // A slot with no ad unit id is never loaded.
        val adKey = position.adUnitId.orEmpty()
        if (adKey.isEmpty()) return
        if (!AdCache.contains(position)) {
            loadAd(context, adKey, adPosition, position,isConnect)
            return
        }

        val entry = AdCache.get(position) ?: return
        val ad = entry.ad ?: return
        val now = System.currentTimeMillis()
        // Reload expired ads and ads that were loaded more than two minutes ago
        val needRefresh = ad.isShown() || (ad.isLoaded() && now - entry.time > 120_000)

        // Example: an entry wrapped at t=0 and loaded is refreshed at t=130000 (130000 > 120000)
        // but kept at t=100000. Age counts from the wrap time, which onAdLoaded resets when
        // loading ends.
        if (needRefresh) {
            AdCache.remove(position)
            loadAd(context, adKey, adPosition, position,isConnect)
        }
    }

    /**
     * Device id attached only to connect loads.
     */
    fun getDevId(): String {
        return ApiTool.userDevId
    }

    /**
     * A call with the same key as the previous one within 1000 ms is skipped, e.g. key A at t=0
     * then A at t=500; A, B, A in quick succession all go through because only the last key is
     * stored.
     */
    fun loadAd(context: Context,key:String, position: AdsConfig.AdPosition, adPositionCache: AdsConfig.AdCachePosition,isConnect: Boolean) {
        val now = System.currentTimeMillis()
        // Skip a repeated load of the same ad unit within one second
        if (lastLoadKey == key && now - lastLoadTime < 1000) return
        // Recorded before the load starts, so even a failed load blocks a retry of the same key
        // for one second.
        lastLoadTime = now
        lastLoadKey = key

        // Placeholder entry marked as loading; the same object is later filled in by LoadCallback.
        val cachedAd = AdCache()
        cachedAd.adUnitId = key
        cachedAd.setPosition(position)
        cachedAd.adTag = position.name
        cachedAd.cachePosition = adPositionCache
        cachedAd.adType = AdsConfig.AdType.AD_INTERSTITIAL
        cachedAd.setLoading(true)
        cachedAd.setLoadStartTime(System.currentTimeMillis())

        // Server details are read only for connect loads, and a missing key becomes an empty
        // string. They are set before the entry is cached below.
        if (isConnect) {
            val kv = MMKV.mmkvWithID("wp_proxy_connection_info")
            val ip = kv.decodeString("key_server_ip") ?: ""
            val countryCode = (kv.decodeString("key_server_nd_cty_iso") ?: "").trim().lowercase()
            val serverNodeId = kv.decodeString("key_server_nd_id") ?: ""
            val infoServerId = kv.decodeString("key_info_server_id") ?: ""

            cachedAd.setServerSelected(true)
            cachedAd.setCountryIso(countryCode)
            cachedAd.setServerNodeId(serverNodeId)
            cachedAd.setInfoServerId(infoServerId)
            cachedAd.setServerIp(ip)
            cachedAd.setUserDevId(getDevId())
        }
        // Caching the placeholder now makes AdCache.contains true for this slot, so
        // preloadIfNeeded will not start a second load while this one runs; the stored time is
        // replaced in onAdLoaded.
        val entry = AdCache.wrap(cachedAd, Date().time)
        AdCache.put(cachedAd.cachePosition, entry)
        LogExt.logD("loadAd :  $key", tag)
        WireApiCommon.logAdLoad(context, cachedAd)
        val adRequest = AdRequest.Builder().build()
        // The result arrives asynchronously through LoadCallback, which holds this same cachedAd
        // and updates it in place.
        InterstitialAd.load(context, key, adRequest, LoadCallback(
            position,
            key,
            this,
            cachedAd,
            adPositionCache,
            context
        ))
    }

    companion object{

        @Volatile private var sInstance: InterstitialManager? = null
        val instance: InterstitialManager
            get() {
                return sInstance ?: synchronized(this) {
                    sInstance ?: InterstitialManager().also {
                        sInstance = it
                    }
                }
            }
    }
    /**
     * Bound to one load; every field comes from the loadAd call that created it.
     */
    class LoadCallback(
        private val position: AdsConfig.AdPosition,
        private val adKey:String,
        private val manager: InterstitialManager,
        private val cachedAd: AdCache,
        private val cachePosition: AdsConfig.AdCachePosition,
        private val context: Context,

        ) : InterstitialAdLoadCallback() {
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            super.onAdLoaded(interstitialAd)
            LogExt.logD("onAdLoaded -- $position -- $adKey", manager.tag)
            // Callbacks are attached before the ad is cached, so a show started right after
            // caching still gets its events.
            attachCallbacks(interstitialAd)
            cachedAd.setInterstitialAd(interstitialAd)
            cachedAd.setLoading(false)
            cachedAd.setLoaded(true)
            // Re-wrapping with the current time makes the two-minute refresh age in
            // preloadIfNeeded count from load completion rather than from the request.
            val entry = AdCache.wrap(cachedAd, Date().time)
            AdCache.put(cachedAd.cachePosition, entry)
            LiveEventBus.get<AdsConfig.AdEvent>("key_ad_status").post(
                AdsConfig.AdEvent(
                    AdsConfig.AdStatus.LOAD_SUCCESS,
                    position, cachePosition, cachedAd.adType
                )
            )
            WireApiCommon.logAdLoadSuccess(context, cachedAd)
        }

        override fun onAdFailedToLoad(loadError: LoadAdError) {
            super.onAdFailedToLoad(loadError)
            LogExt.logD("onAdFailedToLoad -- $position -- $adKey -- ${loadError.message}", manager.tag)
            // Clearing the slot lets the next preloadIfNeeded load it again; the error code
            // travels with the LOAD_FAILED event.
            AdCache.remove(cachedAd.cachePosition)
            LiveEventBus.get<AdsConfig.AdEvent>("key_ad_status").post(
                AdsConfig.AdEvent(
                    AdsConfig.AdStatus.LOAD_FAILED,
                    position, cachePosition, cachedAd.adType,loadError.code
                )
            )
            WireApiCommon.logAdLoadFailed(
                context,
                cachedAd,
                "code:${loadError.code} message:${loadError.message}"
            )
        }

        /**
         * Full-screen events report manager.lastShowPosition, while the log lines also carry the
         * load-time position and key for comparison.
         */
        fun attachCallbacks(interstitialAd: InterstitialAd) {
            interstitialAd.setFullScreenContentCallback(object : FullScreenContentCallback() {
                // Dismissal only posts CLOSE; the slot was already cleared when the ad was shown.
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    LogExt.logD(
                        "onAdDismissedFullScreenContent -- show: ${manager.lastShowPosition} -- load: $position -- $adKey",
                        manager.tag
                    )
                    LiveEventBus.get<AdsConfig.AdEvent>("key_ad_status").post(
                        AdsConfig.AdEvent(
                            AdsConfig.AdStatus.CLOSE,
                            manager.lastShowPosition, cachePosition, cachedAd.adType
                        )
                    )
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    LogExt.logD(
                        "onAdImpression -- show: ${manager.lastShowPosition} -- load: $position -- $adKey",
                        manager.tag
                    )
                }

                // A failure to show is only logged; this callback neither removes the entry nor
                // marks it shown.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    super.onAdFailedToShowFullScreenContent(adError)
                    LogExt.logD(
                        "onAdFailedToShowFullScreenContent -- show: ${manager.lastShowPosition} -- load: $position -- $adKey -- ${adError.message}",
                        manager.tag
                    )
                }
                override fun onAdClicked() {
                    super.onAdClicked()
                    LogExt.logD("onAdClicked -- show: ${manager.lastShowPosition} -- load: $position -- $adKey", manager.tag)
                    // Report only the first click on this ad
                    if (cachedAd.isClickReported()) return
                    cachedAd.setClickReported(true)
                    // The click is recorded against the show position, in the same AdShowCheck
                    // whose canShow gates the show methods.
                    AdShowCheck.recordEvent(manager.lastShowPosition, AdShowCheck.SaveType.AD_CLICK)
                    LiveEventBus.get<AdsConfig.AdEvent>("key_ad_status").post(
                        AdsConfig.AdEvent(
                            AdsConfig.AdStatus.CLICK,
                            manager.lastShowPosition, cachePosition, cachedAd.adType
                        )
                    )
                    WireApiCommon.logAdClick(context, cachedAd)
                }

                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    LogExt.logD(
                        "onAdShowedFullScreenContent -- show: ${manager.lastShowPosition} -- load: $position -- $adKey",
                        manager.tag
                    )
                    // Marking the ad shown and removing its slot keeps the same ad from being
                    // shown twice and makes the next preloadIfNeeded load a new one.
                    cachedAd.setShown(true)
                    AdCache.remove(cachedAd.cachePosition)
                    AdShowCheck.recordEvent(manager.lastShowPosition, AdShowCheck.SaveType.AD_SHOW)
                    LiveEventBus.get<AdsConfig.AdEvent>("key_ad_status").post(
                        AdsConfig.AdEvent(
                            AdsConfig.AdStatus.SHOW_SUCCESS,
                            manager.lastShowPosition, cachePosition, cachedAd.adType
                        )
                    )
                    WireApiCommon.logAdShow(context, cachedAd)
                }
            })
            // Each paid event is logged locally, but reported through WireApiCommon only when
            // cachedAd.shouldLogPaid() returns true.
            interstitialAd.setOnPaidEventListener { adValue: AdValue ->
                LogExt.logD(
                    "OnPaidEventListener: ${adValue.currencyCode} --- ${adValue.valueMicros} --- ${adValue.precisionType}",
                    manager.tag
                )
                if (cachedAd.shouldLogPaid()) {
                    WireApiCommon.logIpValue(context, cachedAd, adValue)
                }
            }
        }
    }
}
