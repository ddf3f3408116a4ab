/*
 * Loads native ads into a connected or disconnected cache slot, shows a loaded one in a
 * TemplateView, and reports each stage. loadAd stores an entry for the slot while loading, then
 * sends a request whose listener and native-ad callback update that same AdCache object, post
 * AdEvent messages on the "key_ad_status" bus and log through WireApiCommon. showAd first asks
 * AdShowCheck whether the position may show an ad, then tries the slots through tryShowCached, and
 * otherwise calls preloadAd. preloadAd starts a load only when the slot is empty, already shown or
 * stuck loading. The single instance holds showPosition, which every listener reads when it
 * reports impressions and clicks.
 */
package com.pelsavex.network.wire.admob.guanli

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mmkv.MMKV
import com.pelsavex.network.wire.admob.adview.TemplateView
import com.pelsavex.network.wire.admob.base.AdsConfig
import com.pelsavex.network.wire.api.WireApiCommon
import com.pelsavex.network.wire.api.util.ApiTool
import com.pelsavex.network.wire.base.WireVpnApp
import com.pelsavex.network.wire.util.ext.logD
import unnamed.AdCacheManager
import unnamed.AdCache
import unnamed.AdLoader
import unnamed.TemplateStyle
import unnamed.ViewUtil
import unnamed.AdListener
import unnamed.AdRequest
import unnamed.NativeAd
import unnamed.LoadAdError
import unnamed.NativeAdOptions
import java.util.Date

/**
 * (load -> cache -> show)
 */
class AdManager {

    private val tag = "ADS_N"
    /**
     * Position of the ad most recently put on screen by tryShowCached. Every listener created by
     * loadAd reads this one field, so impressions and clicks are reported for the last shown
     * position, not the position the ad was loaded for.
     */
    private var showPosition: AdsConfig.AdPosition = AdsConfig.AdPosition.NULL

    // load ad
    private var lastAdId = ""
    /**
     * Together with lastAdId, this drops a repeat load of the same ad id that comes within one
     * second.
     */
    private var lastLoadTime = 0L // 记录上次load 防止重复load


    companion object {
        @Volatile
        private var instance: AdManager? = null

        fun getInstance(): AdManager {
            return instance ?: synchronized(this) {
                instance ?: AdManager().also { instance = it }
            }
        }

        /**
         * Runs when the request returns a native ad. It marks the entry loaded, hooks up revenue
         * reporting, attaches the ad, rewrites the cache entry with a fresh timestamp and posts
         * LOAD_SUCCESS.
         */
        private fun onNativeAdLoaded(
            cacheInfo: AdCache,
            adPosition: AdsConfig.AdPosition,
            adId: String,
            adsManager: AdManager,
            context: Context,
            adCachePosition: AdsConfig.AdCachePosition,
            nativeAd: NativeAd
        ) {
            cacheInfo.setLoading(false)
            cacheInfo.setLoaded(true)
            logD("forNativeAd -- load: $adPosition -- $adId", adsManager.tag)
            WireApiCommon.logAdLoadSuccess(context, cacheInfo)

            // set paid event
            nativeAd.setOnPaidEventListener { adValue ->
                logD(
                    "OnPaidEventListener -- ${adValue.currencyCode} --- ${adValue.valueMicros} --- ${adValue.precisionType}",
                    adsManager.tag
                )
                // Paid events are always logged, but they are reported as revenue only when the
                // entry allows it.
                if (cacheInfo.isRevenueReportEnabled()) {
                    WireApiCommon.logIpValue(context, cacheInfo, adValue)
                }
            }
            cacheInfo.setNativeAd(nativeAd)

            // sync cache info
            val cacheData = AdCacheManager.createEntry(cacheInfo, Date().time)
            // Replaces the entry stored at load start, so the slot now holds an entry with its ad
            // set and loaded true, which tryShowCached needs.
            AdCache.put(cacheInfo.cachePosition, cacheData)

            LiveEventBus.get<AdsConfig.AdEvent>("key_ad_status").post(
                AdsConfig.AdEvent(
                    AdsConfig.AdStatus.LOAD_SUCCESS,
                    adPosition,
                    adCachePosition,
                    cacheInfo.getAdInfo()
                )
            )
        }


    }

    fun loadAd(
        context: Context,
        adId: String,
        adPosition: AdsConfig.AdPosition,
        adCachePosition: AdsConfig.AdCachePosition,
        buttonStatus: Int,
        isConnect: Boolean
    ) {
        // (时间限制)
        val currentTime = System.currentTimeMillis()
        // Example: a load of id X at 5000 ms followed by one at 5600 ms returns here. A third at
        // 6000 ms passes, because 1000 is not below 1000. A different id always passes and becomes
        // the new reference.
        if (lastAdId == adId && (currentTime - lastLoadTime < 1000L)) {
            return
        }
        // 更新记录
        lastLoadTime = currentTime
        lastAdId = adId

        val cacheInfo = AdCache().apply {
            setAdId(adId)
            this.adPosition = adPosition
            setPositionName(adPosition.name)
            cachePosition = adCachePosition
            adType = AdsConfig.AdType.AD_NATIVE
            setButtonStatus(buttonStatus)
            setLoading(true)
            // preloadAd later compares against this start time to decide whether a load has
            // stalled.
            setLoadStartTime(System.currentTimeMillis()) // 记录正在加载中
            AdsConfig.setLastLoadTime(getLoadStartTime())
            // When connected, the entry also carries the current server details from MMKV. Missing
            // values become empty strings, and the country code is trimmed and lowercased.
            if (isConnect) {
                val mmkv = MMKV.mmkvWithID("wp_proxy_connection_info")
                val ip = mmkv.decodeString("key_server_ip") ?: ""
                val iso = mmkv.decodeString("key_server_nd_cty_iso")?.trim()?.lowercase() ?: ""
                val serverId = mmkv.decodeString("key_server_nd_id") ?: ""
                val infoServerId = mmkv.decodeString("key_info_server_id") ?: ""
                setConnected(true)
                setCountryIso(iso)
                setServerNodeId(serverId)
                setInfoServerId(infoServerId)
                setServerIp(ip)
                setUserDevId(getUserDevId())
            }
        }
        // The entry is stored before the request goes out, so preloadAd sees the slot as occupied
        // and does not start a second load while this one runs.
        val cacheData = AdCacheManager.createEntry(cacheInfo, Date().time)
        AdCache.put(cacheInfo.cachePosition, cacheData)


        logD("loadAd :  $adId", tag)
        WireApiCommon.logAdLoad(context, cacheInfo)
        val nativeAdOptions = NativeAdOptions.Builder().build()
        val adRequest = AdRequest.Builder().build()
        // The listener and the forNativeAd callback both close over this cacheInfo, so every later
        // state change for this ad lands on this one object.
        AdLoader.Builder(context, adId).withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(error: LoadAdError) {
                logD(
                    "onAdFailedToLoad --  $adPosition -- $adId -- ${error.message}",
                    tag
                )

                // Clearing the slot on failure lets the next preloadAd start a new load instead of
                // waiting out the two-minute stall window.
                AdCache.remove(cacheInfo.cachePosition)
                LiveEventBus.get<AdsConfig.AdEvent>("key_ad_status").post(
                    AdsConfig.AdEvent(
                        AdsConfig.AdStatus.LOAD_FAILED,
                        adPosition,
                        adCachePosition,
                        cacheInfo.getAdInfo(),
                        error.code
                    )
                )
                WireApiCommon.logAdLoadFailed(
                    context,
                    cacheInfo,
                    "code:${error.code} message:${error.message}"
                )
            }

            override fun onAdImpression() {
                super.onAdImpression()
                logD(
                    "onAdImpression -- show: $showPosition -- load: $adPosition -- $adId",
                    tag
                )

                // An impression uses up the entry. It is removed from the slot and counted against
                // the show limit of showPosition, so the next preload fetches a fresh ad.
                cacheInfo.setShown(true)
                AdCache.remove(cacheInfo.cachePosition)
                AdShowCheck.recordAdEvent(showPosition, AdShowCheck.SaveType.AD_SHOW)

                LiveEventBus.get<AdsConfig.AdEvent>("key_ad_status").post(
                    AdsConfig.AdEvent(
                        AdsConfig.AdStatus.SHOW_SUCCESS,
                        showPosition,
                        adCachePosition,
                        cacheInfo.getAdInfo()
                    )
                )
                WireApiCommon.logAdShow(context, cacheInfo)
            }

            override fun onAdClosed() {
                super.onAdClosed()
                logD(
                    "onAdClosed -- show: $showPosition -- load: $adPosition -- $adId",
                    tag
                )
            }

            override fun onAdClicked() {
                super.onAdClicked()
                logD(
                    "onAdClicked -- show: $showPosition -- load: $adPosition -- $adId",
                    tag
                )

                // Only the first click on an ad is counted and reported. Later clicks produce only
                // the log line above.
                if (cacheInfo.isClicked()) {
                    return
                }
                cacheInfo.setClicked(true)
                AdShowCheck.recordAdEvent(showPosition, AdShowCheck.SaveType.AD_CLICK)
                LiveEventBus.get<AdsConfig.AdEvent>("key_ad_status").post(
                    AdsConfig.AdEvent(
                        AdsConfig.AdStatus.CLICK,
                        showPosition,
                        adCachePosition,
                        cacheInfo.getAdInfo()
                    )
                )
                WireApiCommon.logAdClick(context, cacheInfo)
            }
        })
            .forNativeAd { nativeAd ->
                onNativeAdLoaded(
                    cacheInfo,
                    adPosition,
                    adId,
                    this,
                    context,
                    adCachePosition,
                    nativeAd
                )
            }
            .withNativeAdOptions(nativeAdOptions)
            .build()
            .loadAd(adRequest)
    }

    /**
     * Returns true when a cached ad was put into adTemplate. Returns false when the position's
     * limits block showing or no usable ad is cached; in the second case a load may start for next
     * time. Synchronized, so concurrent calls take turns on the shared showPosition and the slots.
     */
    @Synchronized
    fun showAd(
        context: Context,
        showAdPosition: AdsConfig.AdPosition,
        adTemplate: TemplateView,
        isConnected: Boolean,
        isForceRequest: Boolean = false
    ): Boolean {
        // 验证缓存是否可以展示
        if (AdShowCheck.checkCache(showAdPosition)) {
            // The connected slot is tried first, whatever the connection state.
            var adSupplied = tryShowCached(
                showAdPosition,
                AdsConfig.AdCachePosition.NATIVE_CONNECT,
                adTemplate
            )
            // The disconnected slot is used as a fallback only when not connected or when forced.
            // Example: connected, not forced, with nothing usable in the connected slot gives
            // false and a preload into the connected slot.
            if (!adSupplied && (!isConnected || isForceRequest)) {
                adSupplied = tryShowCached(
                    showAdPosition,
                    AdsConfig.AdCachePosition.NATIVE_DISCONNECT,
                    adTemplate
                )
            }
            if (adSupplied) {
                return true
            }
            // A preload happens only after the position's limits pass and nothing could be shown.
            preloadAd(context, showAdPosition, isConnected)
        }
        return false
    }

    /**
     * An entry is usable only if it has an ad, finished loading and has not had an impression. If
     * so, the view is made visible, styled with a transparent background, the entry's button
     * status and style type 5, and given the ad. The ad stays in the slot until its impression is
     * reported.
     */
    fun tryShowCached(
        adPosition: AdsConfig.AdPosition,
        position: AdsConfig.AdCachePosition,
        view: TemplateView
    ): Boolean {
        if (AdCacheManager.hasCache(position)) {
            AdCacheManager.getCache(position)?.cacheInfo?.also { cached ->
                // 缓存是否可用
                if (cached.getNativeAd() == null || !cached.isLoaded() || cached.isShown()) {
                    return false
                }

                ViewUtil.visible(view)
                // Set before the ad is bound, so the impression callback that follows reports this
                // position.
                showPosition = adPosition
                val ad = cached.getNativeAd()!!
                val colorDrawable = ColorDrawable()
                colorDrawable.setColor(Color.TRANSPARENT)
                val styles = TemplateStyle.Builder()
                    .withMainBackgroundColor(colorDrawable).build()
                styles.setButtonStatus(cached.getButtonStatus())
                styles.setStyleType(5)
                view.setStyles(styles)

                // 渲染 Native Ad Content
                view.setNativeAd(ad)
                return true
            }
        }
        return false
    }

    fun preloadAd(
        context: Context,
        adPosition: AdsConfig.AdPosition,
        isConnected: Boolean
    ) {
        // no preloading while ads are turned off
        if (AdsConfig.isAdFree() && !AdsConfig.isAdAllowed()) {
            return
        }

        // The slot and the button status both follow isConnected; adPosition only labels the load.
        val cachePosition = if (isConnected) {
            AdsConfig.AdCachePosition.NATIVE_CONNECT
        } else {
            AdsConfig.AdCachePosition.NATIVE_DISCONNECT
        }
        // A slot with no configured ad id loads nothing.
        val adId = cachePosition.getAdId() ?: ""
        if (adId.isEmpty()) {
            return
        }

        val buttonStatus = if (isConnected) {
            AdsConfig.AdNativeButton.STATUS_CONNECT.value
        } else {
            AdsConfig.AdNativeButton.STATUS_DISCONNECT.value
        }

        if (!AdCacheManager.hasCache(cachePosition)) {
            //不存在缓存预请求
            loadAd(context, adId, adPosition, cachePosition, buttonStatus, isConnected)
        } else {
            logD("loadAd ExistCache :  $adId", tag)
            AdCacheManager.getCache(cachePosition)?.cacheInfo?.also { cached ->
                val currentTime = System.currentTimeMillis()
                // Reloads when the cached ad was shown or has been loading for more than 120000
                // ms. Example: a load that started at 0 checked at 130000 is dropped and started
                // again. A loaded, unshown entry is kept.
                if (cached.isShown() ||
                    (cached.isLoading() && (currentTime - cached.getLoadStartTime() > 1000 * 2 * 60))
                ) {
                    //已被使用，删除缓存 重新加载
                    AdCacheManager.removeCache(cachePosition)
                    loadAd(context, adId, adPosition, cachePosition, buttonStatus, isConnected)
                }
            }
        }
    }

    fun getUserDevId(): String {
        return ApiTool.userDevId
    }

}
