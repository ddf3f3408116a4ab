package com.pelsavex.network.wire

import android.app.NotificationManager
import androidx.navigation.fragment.NavHostFragment
import com.facebook.FacebookSdk
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.pelsavex.network.wire.admob.base.AdsConfig
import com.pelsavex.network.wire.admob.base.AdsRepository
import com.pelsavex.network.wire.admob.base.AdsConfig.AdCachePosition
import com.pelsavex.network.wire.admob.base.AdsConfig.AdEvent
import com.pelsavex.network.wire.admob.base.AdsConfig.AdPosition
import com.pelsavex.network.wire.admob.base.AdsConfig.AdStatus
import com.pelsavex.network.wire.admob.base.AdsConfig.AdType
import com.pelsavex.network.wire.api.WireApiCommon
import com.pelsavex.network.wire.api.util.ApiTool
import com.pelsavex.network.wire.ui.MainActivity
import com.pelsavex.network.wire.ui.fragment.WireHome
import com.pelsavex.network.wire.ui.fragment.WpPolicy
import com.pelsavex.network.wire.ui.fragment.WwWelcome
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.AdCache
import unnamed.AdPositionCache
import unnamed.NotificationConfig

/** The start jobs, run as a user meets them: app start, main activity, welcome, privacy policy. */
@RunWith(RobolectricTestRunner::class)
class AppStartupTest : WireTestBase() {

    private val kv get() = MMKV.defaultMMKV()

    @Before
    fun resetAdState() {
        // Ad slots and the first-launch flag are process-wide: each test starts as a fresh launch.
        AdCachePosition.values().forEach { AdCache.remove(it) }
        AdsConfig.isFirstLaunch = true
        // The ad config is fetched at most hourly: each test fetches it again.
        AdsRepository.getInstance().apply { adList = ArrayList(); lastRefreshTime = 0 }
        // The managers drop a repeated load of one unit within a second of real time.
        waitOutLoadGuards()
    }

    private fun start(): MainActivity = startMain().get()

    private fun loaded(slot: AdCachePosition) = AdCache.get(slot)?.ad?.isLoaded() == true

    private fun installLogs() = server.logs.count { it["doName"] == "save_user" && it["triggerId"] == ApiTool.userDevId }

    @Test
    fun appStartInitialisesAndStoresTheServerConfig() {
        val setting = MMKV.mmkvWithID("wp_proxy_setting")
        assertTrue(settle { kv.decodeBool("key_install_log") && setting.decodeString("key_black_cty") != null })
        // The five values of stubs/data/app_config.json (key_black_cty is stored last).
        assertEquals("cn,ir,kp,sy,cu", setting.decodeString("key_black_cty"))
        assertEquals("NA", setting.decodeString("key_white_cty"))
        assertEquals(60, setting.decodeInt("key_disconnect_time"))
        assertEquals(0, setting.decodeInt("key_local_proxy", -1))
        assertEquals(20, setting.decodeInt("key_refresh_home_time"))
        // The server could decrypt the token request: it names this device and package.
        assertTrue(server.tokens.any { it.deviceId == ApiTool.userDevId && it.packageName == app.packageName })
        // The channel is made after the Facebook, ads and Adjust set-up: onCreate went through them.
        assertTrue(FacebookSdk.isInitialized())
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(NotificationConfig.CHANNEL_ID))
        // Flagged under key_install_log, the install event is not sent again.
        val sent = installLogs()
        assertTrue(sent >= 1)
        WireApiCommon.logInstall(app)
        idle(1000)
        assertEquals(sent, installLogs())
    }

    @Test
    fun mainActivityLoadsAdSlotsAndHandlesAdStatus() {
        val activity = start()
        assertEquals(R.id.ww_welcome, activity.navController().currentDestination?.id)
        // The ad config arrives and both slots load.
        assertTrue(settle { loaded(AdCachePosition.INTERSTITIAL_DISCONNECT) && loaded(AdCachePosition.NATIVE_DISCONNECT) })
        // The ad managers drop a repeated load of one unit within a second of real time.
        waitOutLoadGuards()
        val bus = LiveEventBus.get<AdEvent>("key_ad_status")
        // A shown native ad leaves its slot; 1.2 s later the slot is loaded again.
        AdCache.remove(AdCachePosition.NATIVE_DISCONNECT)
        bus.post(AdEvent(AdStatus.SHOW_SUCCESS, AdPosition.NATIVE_HOME, AdCachePosition.NATIVE_DISCONNECT, AdType.AD_NATIVE))
        idle(1000)
        assertFalse(AdCache.contains(AdCachePosition.NATIVE_DISCONNECT))
        idle(300)
        assertTrue(settle { loaded(AdCachePosition.NATIVE_DISCONNECT) })
        // Closing an interstitial switches interstitials off; closing another ad type does not.
        AdsConfig.interstitialEnabled = true
        bus.post(AdEvent(AdStatus.CLOSE, AdPosition.NATIVE_HOME, AdCachePosition.NATIVE_DISCONNECT, AdType.AD_NATIVE))
        idle(100)
        assertTrue(AdsConfig.interstitialEnabled)
        bus.post(AdEvent(AdStatus.CLOSE, AdPosition.INNER_HOME_SPLASH, AdCachePosition.INTERSTITIAL_DISCONNECT, AdType.AD_INTERSTITIAL))
        idle(100)
        assertFalse(AdsConfig.interstitialEnabled)
    }

    @Test
    fun newUserSeesThePolicyAfterTwoSecondsEvenWhenAnAdLoadsFirst() {
        val activity = start()
        // The interstitial loads (and reports LOAD_SUCCESS) before the app's clock moves at all.
        assertTrue(settle { loaded(AdCachePosition.INTERSTITIAL_DISCONNECT) })
        idle(1900)
        assertTrue(activity.shownFragment() is WwWelcome)
        idle(200)
        assertTrue(activity.shownFragment() is WpPolicy)
    }

    @Test
    fun returningUserGetsCountdownSplashAdThenHome() {
        kv.encode("wp_new_user", false)
        val activity = start()
        assertTrue(settle { loaded(AdCachePosition.INTERSTITIAL_DISCONNECT) })
        idle(200)
        assertTrue((activity.shownFragment() as WwWelcome).timerRunning)
        assertTrue(idleUntil(12_000) { activity.shownFragment() is WireHome })
        val splash = MMKV.mmkvWithID("key_position_cache_num").decodeString(AdPosition.INNER_HOME_SPLASH.name)
        assertEquals(1, Gson().fromJson(splash, AdPositionCache::class.java).showNum)
    }

    @Test
    fun hotStartOpensHomeOnce() {
        kv.encode("wp_new_user", false)
        AdsConfig.isFirstLaunch = false
        val activity = start()
        // The hot position has no config: each showAd (the 1.5 s one, each ad loaded) asks for home.
        assertTrue(idleUntil(12_000) { activity.shownFragment() is WireHome })
        idle(3000)
        val host = activity.supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().single()
        assertEquals(0, host.childFragmentManager.backStackEntryCount)
    }

    private fun openPolicy(): Pair<MainActivity, WpPolicy> {
        val activity = start()
        assertTrue(idleUntil(3000) { activity.shownFragment() is WpPolicy })
        return activity to activity.shownFragment() as WpPolicy
    }

    @Test
    fun policyAgreeStoresAndGoesHome() {
        val (activity, policy) = openPolicy()
        policy.viewBind.tvAgree.performClick()
        assertFalse(kv.decodeBool("wp_new_user", true))
        assertTrue(idleUntil(12_000) { activity.shownFragment() is WireHome })
    }

    @Test
    fun policyBackExitsTheApp() {
        val (activity, policy) = openPolicy()
        policy.viewBind.ivBack.performClick()
        idle(300)
        assertTrue(activity.isFinishing)
        assertTrue(kv.decodeBool("wp_new_user", true))
    }
}
