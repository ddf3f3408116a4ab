package com.pelsavex.network.wire.admob.base

import java.io.Serializable

object AdsConfig {
    /**
     * 广告请求超时时间
     */
    var requestTimeout: Long = 0

    /**
     * appOpen
     */
    var appOpenEnabled: Boolean = false

    /**
     * 开关
     */
    var splashEnabled: Boolean =  true

    /**
     * 全屏广告开关
     */
    private var fullscreenEnabled: Boolean = true

    /**
     * native广告开关
     */
    var nativeEnabled: Boolean = false

    /**
     * 插屏广告开关
     */
    var interstitialEnabled: Boolean = false

    /**
     * Banner ad switch (MainActivity turns it off at start)
     */
    private var bannerEnabled: Boolean = false

    fun setBannerEnabled(enabled: Boolean) { bannerEnabled = enabled }

    /**
     * True until the first splash of this process has picked its ad position.
     */
    var isFirstLaunch: Boolean = true

    /**
     * 广告缓存时间
     */
    var cacheTime: Long = 0

    /**
     * When the last native ad load started.
     */
    private var lastLoadTime: Long = 0

    fun setLastLoadTime(time: Long) { lastLoadTime = time }

    fun isFullscreenEnabled(): Boolean = fullscreenEnabled

    fun setFullscreenEnabled(enabled: Boolean) { fullscreenEnabled = enabled }

    /**
     * True while an interstitial is pending or showing (set on CONNECTED and before a show, cleared when it
     * closes or the result page opens): connecting and server changes wait meanwhile.
     */
    fun isAdsDisabled(): Boolean = interstitialEnabled

    fun isInnerAdShowing(): Boolean = interstitialEnabled

    /**
     * splashEnabled is the ads switch; with it off only a native ad asked for (nativeEnabled) is still loaded.
     */
    fun isAdFree(): Boolean = !splashEnabled

    fun isAdAllowed(): Boolean = nativeEnabled

    /*
         全屏广告位置
         NULL(-1),                  当前插屏广告位
         INNER_HOME_SPLASH(0),      首页加载广告位
         INNER_CONNECTED(1),        连接点击广告位
         INNER_DISCONNECT(2),       断开点击广告位

         NATIVE_HOME(4),            首页原生广告
         NATIVE_CONNECTED_REPORT(5),连接报告原生广告

         INNER_HOME_SPLASH_HOT(6),      首页热启动广告位

         INNER_BACK(8),

         INNER_CONNECTED_ENTER(166)进入app连接广告位
         */
    enum class AdPosition(var value: Int) : Serializable {
        /**
         * value is a var and can be remapped at runtime, so lookups by number must read the
         * current value, not the declared one.
         */
        NULL(-1),
        INNER_HOME_SPLASH(0),
        INNER_HOME_SPLASH_HOT(6),
        INNER_BACK(8),
        INNER_CONNECTED(1),
        INNER_CONNECTED_ENTER(166),
        INNER_DISCONNECT(2),
        NATIVE_HOME(4),
        NATIVE_CONNECTED_REPORT(5);

        companion object {
            /**
             * Returns the first entry whose current value matches. Unknown numbers return "NULL",
             * the same name as NULL(-1), so both share one key.
             */
            fun nameOf(value: Int): String {
                values().forEach {
                    if (it.value == value) {
                        return it.name
                    }
                }
                return "NULL"
            }
        }
    }

    /**
     * 广告展示类型
     */
    enum class AdType(val value: Int) : Serializable {
        /**
         * These numbers are compared against the server's adsType.
         */
        AD_INTERSTITIAL(3),
        AD_NATIVE(0),
        NULL(-1)
    }

    /**
     * 广告类型缓存，类型+位置
     */
    enum class AdCachePosition : Serializable {
        INTERSTITIAL_DISCONNECT,
        INTERSTITIAL_CONNECT,
        NATIVE_DISCONNECT,
        NATIVE_CONNECT,
        NULL;

        /**
         * Holds a trimmed ad unit id set by AdsRepository.updateAdCache; it stays null until a
         * config is applied.
         */
        var value: String? = null

        val adUnitId: String? get() = value

        fun getAdId(): String? = value
    }

    /**
     * 广告按钮状态，类型+位置(按钮状态)
     */
    enum class AdNativeButton : Serializable {
        STATUS_DISCONNECT,
        STATUS_CONNECT;

        /**
         * Stays 2 until a native ad at the matching position supplies adButtonStatus.
         */
        var value: Int = 2
    }

    /**
     * 广告状态
     */
    enum class AdStatus {
        LOAD_SUCCESS,
        LOAD_FAILED,
        SHOW_SUCCESS,
        CLICK,
        CLOSE
    }

    class AdEvent(
        val status: AdStatus,
        val adPosition: AdPosition,
        val adCachePosition: AdCachePosition,
        val adType: AdType,
        var count: Int = -1
    ) {
        val type: AdType get() = adType
    }

}
