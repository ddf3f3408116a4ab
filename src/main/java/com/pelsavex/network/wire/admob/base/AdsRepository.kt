/*
 * Keeps the server's ad list in a process-wide singleton, fetched at most once per hour. The list
 * is turned into ad unit IDs on the shared AdCachePosition enum and button states on
 * AdNativeButton. refreshAd fetches and then calls postConfigResult, which rebuilds that cache and
 * posts success or failure on the event bus. updateAdCache stores per-position config in MMKV and
 * then drops MMKV entries for positions not shown.
 */
package com.pelsavex.network.wire.admob.base

import android.content.Context
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mmkv.MMKV
import com.pelsavex.network.wire.admob.base.AdsConfig.AdCachePosition
import com.pelsavex.network.wire.admob.base.AdsConfig.AdNativeButton
import com.pelsavex.network.wire.admob.base.AdsConfig.AdPosition
import com.pelsavex.network.wire.admob.base.AdsConfig.AdType
import com.pelsavex.network.wire.api.WireApiCommon
import com.pelsavex.network.wire.api.data.WireAd
import com.pelsavex.network.wire.util.ext.logDebug
import com.pelsavex.network.wire.util.ext.logInfo
import unnamed.AdPositionCache
import java.util.concurrent.TimeUnit

class AdsRepository private constructor() {

    companion object {
        @Volatile
        private var instance: AdsRepository? = null

        fun getInstance(): AdsRepository {
            // Double-checked locking: the @Volatile field lets the unlocked first read see a fully
            // built instance, and the second check inside the lock stops two threads each creating
            // one.
            return instance ?: synchronized(this) {
                instance ?: AdsRepository().also { instance = it }
            }
        }

    }

    var lastRefreshTime: Long = 0L
    var adList: List<WireAd> = ArrayList()
    val showPositions = ArrayList<Int>()

    /**
     * 清除不再展示的广告位缓存
     */
    fun clearStalePositions() {
        val allPositions = arrayListOf<Int>()
        for (position in AdPosition.values()) {
            allPositions.add(position.value)
        }
        // Every enum position starts as a candidate and shown ones are struck out. With
        // showPositions = [0, 1], the entries for INNER_BACK, NATIVE_HOME, "NULL" and the others
        // are removed.
        showPositions.forEach {
            if (allPositions.contains(it)) {
                allPositions.remove(it)
            }
        }
        val mmkv = MMKV.mmkvWithID("key_position_cache_num")
        allPositions.forEach {
            try {
                mmkv.remove(AdPosition.nameOf(it))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun saveAdPositionConfig(ad: WireAd) {
        val key = AdPosition.nameOf(ad.adsPosition)
        val cacheObj = AdPositionCache(key, ad.adsId, ad.maxShowNum, ad.maxClickNum)
        val mmkv = MMKV.mmkvWithID("key_position_cache_num")
        val adCache = mmkv.decodeString(key)
        // On a position's first save there is no stored string, so Gson returns null and the new
        // object's counters stay as constructed; otherwise the show, click and load counts and
        // last time carry over across refreshes.
        val cacheData =
            Gson().fromJson(adCache, AdPositionCache::class.java)
        if (cacheData != null) {
            cacheObj.showNum = cacheData.showNum
            cacheObj.clickNum = cacheData.clickNum
            cacheObj.loadNum = cacheData.loadNum
            cacheObj.setLastTime(cacheData.getLastTime())
        }
        val cache = Gson().toJson(cacheObj)
        mmkv.encode(key, cache)
        (key + "  --- " + cache).logDebug(tag = "ADS_POSITION_CONFIG")
    }

    /**
     * 刷新广告
     */
    suspend fun refreshAd(context: Context) {
        // 1小时缓存
        if (adList.isNotEmpty() && (System.currentTimeMillis() - lastRefreshTime) <= TimeUnit.HOURS.toMillis(
                1
            )
        ) {
            postConfigResult()
            return
        }
        // A null or empty response keeps the previous list and timestamp, so an expired but
        // non-empty list is still posted as success.
        WireApiCommon.getWireAdList(context)?.let { newList ->
            if (newList.isNotEmpty()) {
                this.lastRefreshTime = System.currentTimeMillis()
                this.adList = ArrayList(newList)
            }
        }
        postConfigResult()
    }

    fun postConfigResult() {
        if (adList.isNotEmpty()) {
            // The cache is rebuilt before posting true so that listeners reading ad IDs see the
            // new values.
            updateAdCache()
            LiveEventBus.get<Boolean>("event_key_ad_config_success").post(true)
            "initAdsID: FINISH".logInfo()
        } else {
            "initAdsID: AdsInfoList is empty".logInfo()
            LiveEventBus.get<Boolean>("event_key_ad_config_success").post(false)
        }
    }

    fun updateAdCache() {
        showPositions.clear()
        adList.forEach { ad ->
            val position = ad.adsPosition
            val adInfo = Gson().toJson(ad)
            adInfo?.let { it.logDebug(tag = "ADS_INFO_LIST") }
            // Entries with any other isShow value are skipped, and their AdCachePosition slots
            // keep whatever an earlier refresh set.
            if (ad.isShow == 1) {
                showPositions.add(position)
                saveAdPositionConfig(ad)
                val type = ad.adsType
                if (type == AdType.AD_INTERSTITIAL.value) {
                    // Interstitials at position 1 or 2 fill INTERSTITIAL_CONNECT, and any other
                    // position, such as 0, fills INTERSTITIAL_DISCONNECT; when two ads share a
                    // slot, the later one in the list wins.
                    if (position == AdPosition.INNER_CONNECTED.value
                        || position == AdPosition.INNER_DISCONNECT.value
                    ) {
                        AdCachePosition.INTERSTITIAL_CONNECT.value = ad.adsId.trim()
                    } else {
                        AdCachePosition.INTERSTITIAL_DISCONNECT.value = ad.adsId.trim()
                    }
                } else if (type == AdType.AD_NATIVE.value) {
                    // A native ad at position 4 fills the disconnect slot and button state, and
                    // any other position, such as 5, fills the connect ones.
                    if (position == AdPosition.NATIVE_HOME.value) {
                        AdCachePosition.NATIVE_DISCONNECT.value = ad.adsId.trim()
                        AdNativeButton.STATUS_DISCONNECT.value = ad.adButtonStatus
                    } else {
                        AdCachePosition.NATIVE_CONNECT.value = ad.adsId.trim()
                        AdNativeButton.STATUS_CONNECT.value = ad.adButtonStatus
                    }
                }
            }
        }
        // This runs after the loop so showPositions is complete before entries are removed.
        clearStalePositions()
    }

}
