/*
 * Enforces per-position daily limits on ad shows and clicks. Each position's counts, limits and
 * last-event time are stored as JSON AdPositionCache in the "key_position_cache_num" MMKV store,
 * keyed by position name. recordAdEvent increments the counts. checkCache decides whether showing
 * is allowed and resets the counts when the stored time falls on an earlier day. A position with
 * no stored entry is never counted and never allowed.
 */
package com.pelsavex.network.wire.admob.guanli

import com.tencent.mmkv.MMKV
import com.pelsavex.network.wire.admob.base.AdsConfig
import com.pelsavex.network.wire.config.WireVPNConfig
import com.google.gson.Gson
import unnamed.AdPositionCache
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object AdShowCheck {

    /**
     * Compares calendar dates as yyyy-MM-dd strings in the default time zone. So 23:59 and 00:01
     * the next day count as different days even though they are two minutes apart.
     */
    fun isSameDay(time: Long): Boolean {
        val date = Date(time)
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val dateString = sdf.format(date)
        var dateNew: String
        dateNew = sdf.format(Date(Calendar.getInstance().timeInMillis))
        return dateNew == dateString
    }

    /**
     * Does nothing when the position has no stored entry, and any type other than AD_SHOW counts
     * as a click. The last time moves to now, so the day check in checkCache measures from the
     * latest event.
     */
    fun recordAdEvent(position: AdsConfig.AdPosition, saveType: SaveType) {
        val mmkv = MMKV.mmkvWithID("key_position_cache_num")
        val json = mmkv.decodeString(position.name)
        val cacheInfo =
            Gson().fromJson(
                json,
                AdPositionCache::class.java
            )
                ?: return

        if (saveType == SaveType.AD_SHOW) {
            cacheInfo.setShowCount(cacheInfo.getShowCount() + 1)
        } else {
            cacheInfo.setClickCount(cacheInfo.getClickCount() + 1)
        }
        cacheInfo.setLastTime(Calendar.getInstance().timeInMillis)
        val newLocalData = Gson().toJson(cacheInfo)
        mmkv.encode(position.name, newLocalData)
    }

    fun recordEvent(position: AdsConfig.AdPosition, saveType: SaveType) = recordAdEvent(position, saveType)

    fun canShow(adPosition: AdsConfig.AdPosition): Boolean = checkCache(adPosition)

    /**
     * A missing entry or any exception gives false. Example: with a limit of 5 shows and 2 clicks,
     * 5 shows today gives false. The same counts stored yesterday are reset to 0 and give true
     * without the limits being compared.
     */
    fun checkCache(adPosition: AdsConfig.AdPosition): Boolean {
        try {
            // get cache
            val mmkv = MMKV.mmkvWithID("key_position_cache_num")
            val json = mmkv.decodeString(adPosition.name)
            val cacheInfo =
                Gson().fromJson(
                    json,
                    AdPositionCache::class.java
                )
                    ?: return false


            val adsId = cacheInfo.adsId
            // With no ad id, showing is allowed only while the proxy state is ON.
            if (adsId.isEmpty() && WireVPNConfig.proxyState != WireVPNConfig.ProxyState.ON) {
                return false
            }

            val maxClickCount = cacheInfo.getMaxClickCount()
            val maxShowCount = cacheInfo.getMaxShowCount()
            val clickCount = cacheInfo.getClickCount()
            val showCount = cacheInfo.getShowCount()

            val lastTimestamp = cacheInfo.getLastTime()

            // a new day resets the counters
            if (!isSameDay(lastTimestamp)) {
                cacheInfo.setClickCount(0)
                cacheInfo.setShowCount(0)
                cacheInfo.setLastTime(Calendar.getInstance().timeInMillis)
                val newLocalData = Gson().toJson(cacheInfo)
                mmkv.encode(adPosition.name, newLocalData)
                return true
            }

            return clickCount < maxClickCount && showCount < maxShowCount
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    enum class SaveType(val code: Int) : Serializable {
        AD_SHOW(0),
        AD_CLICK(1);
    }
}
