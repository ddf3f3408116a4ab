/*
 * Routes ad preloading to one of two managers by ad type, and starts the ad configuration refresh
 * in a coroutine, first reassigning INNER_CONNECTED_ENTER's position number when AppSwitch is
 * enabled.
 */
package com.pelsavex.network.wire.admob

import android.content.Context
import com.pelsavex.network.wire.admob.base.AdsConfig.AdPosition
import com.pelsavex.network.wire.admob.base.AdsConfig.AdType
import com.pelsavex.network.wire.admob.guanli.AdManager
import com.pelsavex.network.wire.admob.guanli.InterstitialManager
import com.pelsavex.network.wire.base.WireVpnApp
import unnamed.AppSwitch
import unnamed.appScope
import kotlinx.coroutines.launch

object AdsSdk {

    /**
     * 预加载广告
     */
    fun preloadAd(context: Context, adPosition: AdPosition, adType: AdType, isConnected: Boolean) {
        // Interstitials are preloaded through InterstitialManager; every other type, including NULL,
        // goes to AdManager.
        if (adType == AdType.AD_INTERSTITIAL) {
            InterstitialManager.instance.preloadIfNeeded(context, adPosition, isConnected)
        } else {
            AdManager.getInstance().preloadAd(context, adPosition, isConnected)
        }
    }

    /**
     * 初始化配置
     */
    fun initConfig() {
        appScope().launch {
            if (AppSwitch.isEnabled()) {
                // AdPosition.value is mutable shared state, so this changes which number nameOf
                // maps to INNER_CONNECTED_ENTER and which value the repository's stale-position
                // sweep covers; it is set before refreshAd so the cache rebuild sees it.
                AdPosition.INNER_CONNECTED_ENTER.value = 202
            }
            com.pelsavex.network.wire.admob.base.AdsRepository.getInstance()
                .refreshAd(WireVpnApp.instance)
        }
    }
}
