/*
 * Robolectric tests of the ad layer. They cover how a fetched configuration fills the cache slots
 * and the per-position counters kept as JSON in the MMKV store "key_position_cache_num", how
 * native and interstitial ads are shown and counted, the daily caps, the fields each ad event
 * sends to the test server, and the load guards. resetAds empties the slots, repository and flags
 * before each test, and results are read through the counters store, the gathered status events or
 * AdCache.
 */
package com.pelsavex.network.wire

import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.pelsavex.network.wire.admob.adview.TemplateView
import com.pelsavex.network.wire.admob.base.AdsConfig
import com.pelsavex.network.wire.admob.base.AdsConfig.AdCachePosition.INTERSTITIAL_CONNECT
import com.pelsavex.network.wire.admob.base.AdsConfig.AdCachePosition.INTERSTITIAL_DISCONNECT
import com.pelsavex.network.wire.admob.base.AdsConfig.AdCachePosition.NATIVE_CONNECT
import com.pelsavex.network.wire.admob.base.AdsConfig.AdCachePosition.NATIVE_DISCONNECT
import com.pelsavex.network.wire.admob.base.AdsConfig.AdPosition
import com.pelsavex.network.wire.admob.base.AdsConfig.AdStatus
import com.pelsavex.network.wire.admob.base.AdsConfig.AdType
import com.pelsavex.network.wire.admob.base.AdsRepository
import com.pelsavex.network.wire.admob.guanli.AdManager
import com.pelsavex.network.wire.admob.guanli.AdShowCheck
import com.pelsavex.network.wire.admob.guanli.InterstitialManager
import com.pelsavex.network.wire.config.WireVPNConfig
import com.pelsavex.network.wire.config.WireVPNConfig.ProxyState
import com.pelsavex.network.wire.ui.MainActivity
import com.pelsavex.network.wire.ui.fragment.WfFailed
import com.pelsavex.network.wire.ui.fragment.WireHome
import com.pelsavex.network.wire.ui.vm.MainViewModel
import com.tencent.mmkv.MMKV
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.AdCache
import unnamed.AdPositionCache

@RunWith(RobolectricTestRunner::class)
class AdsTest : WireTestBase() {

    /**
     * Unit ids the loaded config must place: one interstitial for connect, one for the back
     * position, and one native id shared by both native slots.
     */
    private val interstitialId = "ca-app-pub-3940256099942544/1033173712"
    private val backId = "ca-app-pub-3940256099942544/8691691433"
    private val nativeId = "ca-app-pub-3940256099942544/2247696110"
    /**
     * A getter, so each use reopens the store by id; each position's counters sit under its name
     * as AdPositionCache JSON.
     */
    private val counters get() = MMKV.mmkvWithID("key_position_cache_num")
    /**
     * Status events from "key_ad_status", gathered by the observer that resetAds adds; JUnit gives
     * each test a fresh instance and list.
     */
    private val events = ArrayList<AdsConfig.AdEvent>()

    @Before
    fun resetAds() {
        // Clears both the cached ad and the unit id of every slot, so no ad or id carries over
        // between tests.
        AdsConfig.AdCachePosition.values().forEach { AdCache.remove(it); it.value = null }
        // An empty list and a zero refresh time make the next loadConfig fetch instead of
        // reposting.
        AdsRepository.getInstance().apply { adList = ArrayList(); lastRefreshTime = 0 }
        // interstitialEnabled is true only while an interstitial is up; the tests assert it is
        // false again after each close.
        AdsConfig.interstitialEnabled = false
        AdsConfig.isFirstLaunch = true
        WireVPNConfig.proxyState = ProxyState.OFF
        LiveEventBus.get("key_ad_status", AdsConfig.AdEvent::class.java).observeForever { events.add(it) }
    }

    private fun count(position: AdPosition): AdPositionCache =
        Gson().fromJson(counters.decodeString(position.name), AdPositionCache::class.java)

    /**
     * Runs refreshAd to completion on the test thread, so the asserts after it see the new list
     * and slots.
     */
    private fun loadConfig() = runBlocking { AdsRepository.getInstance().refreshAd(app) }

    /** What a connection leaves in the connection store, and the state it sets. */
    private fun connect() {
        // Values chosen to be traced: " DE " must come back trimmed and lowercased as nation "de",
        // 42 as hybridNum and "srv-9" as machineNum.
        MMKV.mmkvWithID("wp_proxy_connection_info").apply {
            encode("key_server_ip", "10.0.0.7")
            encode("key_server_nd_cty_iso", " DE ")
            encode("key_server_nd_id", 42L)
            encode("key_info_server_id", "srv-9")
        }
        // ON lets a position with no unit id pass checkCache and sends loads to the connect slots.
        WireVPNConfig.proxyState = ProxyState.ON
    }

    private fun startAtHome(): MainActivity {
        waitOutLoadGuards()
        // With wp_new_user false, launch is expected to reach WireHome; 20 s leaves time for the
        // splash and its interstitial.
        MMKV.defaultMMKV().encode("wp_new_user", false)
        val activity = startMain().get()
        assertTrue(idleUntil(20_000) { activity.shownFragment() is WireHome })
        return activity
    }

    @Test
    fun configKeepsShownPositionsCarriesCountersAndFillsSlots() {
        // Counters from before the fetch: showNum 3, clickNum 1 and last time 1234 must survive,
        // while the id and the limits (100 shows, 5 clicks) come from the new config.
        val old = AdPositionCache("NATIVE_HOME", "old", 1, 1).apply { showNum = 3; clickNum = 1; setLastTime(1234L) }
        counters.encode("NATIVE_HOME", Gson().toJson(old))
        // A position the config doesn't show; the load must delete its counters.
        counters.encode("INNER_HOME_SPLASH_HOT", Gson().toJson(AdPositionCache("INNER_HOME_SPLASH_HOT", "x", 1, 1)))
        val posted = ArrayList<Boolean>()
        LiveEventBus.get("event_key_ad_config_success", Boolean::class.java).observeForever { posted.add(it) }
        val repo = AdsRepository.getInstance()
        loadConfig()
        assertEquals(6, repo.adList.size)
        val home = count(AdPosition.NATIVE_HOME)
        assertEquals(listOf(nativeId, 3, 1, 100, 5, 1234L),
            listOf(home.adsId, home.showNum, home.clickNum, home.maxShowNum, home.maxClickNum, home.getLastTime()))
        assertNull(counters.decodeString("INNER_HOME_SPLASH_HOT"))
        // Connect and disconnect clicks share the connect slot; the last other interstitial (back) wins the other.
        assertEquals(listOf(interstitialId, backId, nativeId, nativeId),
            listOf(INTERSTITIAL_CONNECT, INTERSTITIAL_DISCONNECT, NATIVE_DISCONNECT, NATIVE_CONNECT).map { it.value })
        assertEquals(listOf(1, 2), AdsConfig.AdNativeButton.values().map { it.value })
        // Within the hour the list is posted again without a fetch; after it, fetched anew.
        val list = repo.adList
        loadConfig()
        assertSame(list, repo.adList)
        // Moved back one hour plus 1 ms, so the list's age just passes the one-hour window.
        repo.lastRefreshTime -= TimeUnit.HOURS.toMillis(1) + 1
        loadConfig()
        assertNotSame(list, repo.adList)
        // A position no longer shown loses its counters.
        repo.adList.first { it.adsPosition == AdPosition.INNER_BACK.value }.isShow = 0
        repo.updateAdCache()
        assertNull(counters.decodeString("INNER_BACK"))
        // An empty list posts false; the three loads above posted true, which gives [true, true,
        // true, false].
        repo.adList = ArrayList()
        repo.postConfigResult()
        idle(100)
        assertEquals(listOf(true, true, true, false), posted)
    }

    @Test
    fun nativeAdShownOnHomeAndFailedPageCountedUnderTheShownPosition() {
        val activity = startAtHome()
        // The home page's native ad view; its show adds one to NATIVE_HOME's showNum.
        val homeAd = activity.shownFragment()!!.requireView().findViewById<TemplateView>(R.id.native_ad_view)
        assertTrue(idleUntil { homeAd.getNativeAd() != null })
        assertEquals(1, count(AdPosition.NATIVE_HOME).showNum)
        homeAd.performClick()
        // The second click on the same ad is not counted again, so clickNum stays 1.
        homeAd.performClick()
        assertEquals(1, count(AdPosition.NATIVE_HOME).clickNum)
        // The failed page shows the next ad and counts it as its own; a user gets there seconds later.
        waitOutLoadGuards()
        activity.navController().navigate(R.id.sf)
        idle(300)
        val failed = activity.shownFragment() as WfFailed
        val failedAd = failed.requireView().findViewById<TemplateView>(R.id.ad_template)
        assertTrue(idleUntil { failedAd.getNativeAd() != null })
        // Counted under NATIVE_CONNECTED_REPORT, not NATIVE_HOME, and a SHOW_SUCCESS event names
        // that position.
        assertEquals(1, count(AdPosition.NATIVE_CONNECTED_REPORT).showNum)
        assertTrue(events.any { it.status == AdStatus.SHOW_SUCCESS && it.adPosition == AdPosition.NATIVE_CONNECTED_REPORT })
    }

    @Test
    fun interstitialsShowAtSplashConnectAndBack() {
        val activity = startAtHome()
        // Launch showed the splash interstitial and it closed: exactly SHOW_SUCCESS and then
        // CLOSE.
        val splash = events.filter { it.adPosition == AdPosition.INNER_HOME_SPLASH && it.adType == AdType.AD_INTERSTITIAL }
        assertEquals(listOf(AdStatus.SHOW_SUCCESS, AdStatus.CLOSE), splash.map { it.status })
        assertFalse(AdsConfig.interstitialEnabled)
        assertEquals(1, count(AdPosition.INNER_HOME_SPLASH).showNum)
        val vm = ViewModelProvider(activity)[MainViewModel::class.java]
        // Back: the disconnect slot, reloaded after the splash show; a second request within 500 ms is refused.
        assertTrue(idleUntil { AdCache.get(INTERSTITIAL_DISCONNECT)?.ad?.isReadyToShow() == true })
        // showAd returns whether the show started, and the flag turns true at once.
        assertTrue(vm.showAd(activity, AdPosition.INNER_BACK))
        assertTrue(AdsConfig.interstitialEnabled)
        assertFalse(vm.showAd(activity, AdPosition.INNER_BACK))
        // After 300 ms the ad has closed: the flag is false and one show is counted.
        idle(300)
        assertFalse(AdsConfig.interstitialEnabled)
        assertEquals(1, count(AdPosition.INNER_BACK).showNum)
        // Clears the 500 ms show guard kept in lastShowAttemptTime, so the connect show is not
        // refused.
        waitOutGuard(InterstitialManager.instance, "lastShowAttemptTime", 500)
        // Connect: loaded into the connect slot while connected, shown at the connect position.
        connect()
        // NULL position with AD_INTERSTITIAL: the type picks the slot kind, and being connected
        // picks the connect slot.
        vm.loadAdByType(AdPosition.NULL, AdType.AD_INTERSTITIAL)
        assertTrue(idleUntil { AdCache.get(INTERSTITIAL_CONNECT)?.ad?.isReadyToShow() == true })
        assertTrue(vm.showAd(activity, AdPosition.INNER_CONNECTED))
        idle(300)
        assertEquals(1, count(AdPosition.INNER_CONNECTED).showNum)
        assertFalse(AdsConfig.interstitialEnabled)
    }

    @Test
    fun dailyCapsAreStrictAndResetOnANewDay() {
        // true means checkCache allows a show at INNER_BACK, judged by its stored counters.
        val check = { AdShowCheck.checkCache(AdPosition.INNER_BACK) }
        // The trace below treats 3 and 2 as the show and click caps.
        fun store(shows: Int, clicks: Int, last: Long, id: String = backId) = counters.encode("INNER_BACK",
            Gson().toJson(AdPositionCache("INNER_BACK", id, 3, 2).apply { showNum = shows; clickNum = clicks; setLastTime(last) }))
        assertFalse(check())
        val now = System.currentTimeMillis()
        store(2, 1, now)
        assertTrue(check())
        // One recorded show takes 2 to 3 and reaches the cap of 3, so the show is refused; a cap
        // blocks once it is equalled.
        AdShowCheck.recordAdEvent(AdPosition.INNER_BACK, AdShowCheck.SaveType.AD_SHOW)
        assertFalse(check())
        store(0, 1, now)
        // One click takes 1 to 2 and reaches the click cap with no shows, so it is also refused.
        AdShowCheck.recordAdEvent(AdPosition.INNER_BACK, AdShowCheck.SaveType.AD_CLICK)
        assertFalse(check())
        // Both caps reached but a day old: allowed, and checkCache resets the counters to 0 and 0
        // with a fresh last time.
        store(3, 2, now - TimeUnit.DAYS.toMillis(1))
        assertTrue(check())
        assertEquals(listOf(0, 0, true), count(AdPosition.INNER_BACK).run { listOf(showNum, clickNum, getLastTime() >= now) })
        // A position without a unit id shows only while connected.
        store(0, 0, now, "")
        assertFalse(check())
        WireVPNConfig.proxyState = ProxyState.ON
        assertTrue(check())
    }

    @Test
    fun adEventsReachTheApiWithTheAdFields() {
        // Counts taken first, so newLogs holds only this test's entries.
        val logs = server.logs.size
        val paidLogs = server.ipValueLogs.size
        val newLogs = { server.logs.drop(logs) }
        waitOutLoadGuards()
        loadConfig()
        connect()
        val ads = AdManager.getInstance()
        // Preloaded while connected, so its events carry the server fields from connect().
        ads.preloadAd(app, AdPosition.NATIVE_CONNECTED_REPORT, true)
        idle(100)
        val view = TemplateView(app)
        assertTrue(ads.showAd(app, AdPosition.NATIVE_CONNECTED_REPORT, view, true))
        // After the click, the test waits for both the paid-value report and the save_ads_click
        // log.
        view.performClick()
        assertTrue(idleUntil { server.ipValueLogs.size > paidLogs && newLogs().any { it["doName"] == "save_ads_click" } })
        val keys = listOf("adsId", "adsPosition", "definition", "plateType", "hybridNum", "machineNum")
        for (name in listOf("ad_load", "ad_load_success", "ad_show", "save_ads_click")) {
            // single: each of the four event names must appear exactly once with these six field
            // values.
            assertEquals(name, listOf(nativeId, "5", "NATIVE_CONNECTED_REPORT", "admob", "42", "srv-9"),
                newLogs().single { it["doName"] == name }.let { log -> keys.map { log[it] } })
        }
        // Exactly one paid report for the connected show, with the nation " DE " trimmed and
        // lowercased.
        val paid = server.ipValueLogs.drop(paidLogs).single()
        assertEquals(listOf("10.0.0.7", nativeId, "de", "USD", "0"),
            listOf("zoneAddress", "adsKey", "nation", "stiff", "smallValue").map { paid[it] })
        // Loaded while disconnected (the same unit, past the repeat-load guard): no server fields and no paid report.
        WireVPNConfig.proxyState = ProxyState.OFF
        waitOutLoadGuards()
        ads.preloadAd(app, AdPosition.NATIVE_HOME, false)
        idle(100)
        assertTrue(ads.showAd(app, AdPosition.NATIVE_HOME, TemplateView(app), false))
        assertTrue(idleUntil { newLogs().count { it["doName"] == "ad_show" } == 2 })
        // The disconnected show's log has no hybridNum, and 500 ms later there is still only one
        // paid report.
        assertNull(newLogs().last { it["doName"] == "ad_show" }["hybridNum"])
        idle(500)
        assertEquals(paidLogs + 1, server.ipValueLogs.size)
    }

    @Test
    fun loadGuardsDropRepeatsWithinASecondAndRetryStaleLoadsAfterTwoMinutes() {
        loadConfig()
        val ads = AdManager.getInstance()
        val now = System.currentTimeMillis()
        // A slot's value is the unit id its next load uses; changing it shows which load produced
        // the cached ad.
        NATIVE_DISCONNECT.value = "unit-a"
        ads.preloadAd(app, AdPosition.NATIVE_HOME, false)
        val loading = AdCache.get(NATIVE_DISCONNECT)!!.ad
        assertTrue(loading.isLoading())
        // Cache emptied and preloaded again at once: the one-second repeat guard drops it, so
        // nothing is cached.
        AdCache.remove(NATIVE_DISCONNECT)
        ads.preloadAd(app, AdPosition.NATIVE_HOME, false)
        assertNull(AdCache.get(NATIVE_DISCONNECT))
        // A load still running under two minutes is waited for; an older one is retried.
        NATIVE_DISCONNECT.value = "unit-b"
        // The running load goes back into the slot; start times of 119 s and 121 s sit on either
        // side of the two-minute limit.
        AdCache.put(NATIVE_DISCONNECT, AdCache.wrap(loading, now))
        loading.setLoadStartTime(now - 119_000)
        ads.preloadAd(app, AdPosition.NATIVE_HOME, false)
        assertSame(loading, AdCache.get(NATIVE_DISCONNECT)!!.ad)
        loading.setLoadStartTime(now - 121_000)
        ads.preloadAd(app, AdPosition.NATIVE_HOME, false)
        // The 121 s load is replaced by a new load with the new unit id.
        assertEquals("unit-b", AdCache.get(NATIVE_DISCONNECT)!!.ad.adUnitId)
        // Interstitials: a loaded ad is reloaded once two minutes old, or once shown.
        val manager = InterstitialManager.instance
        INTERSTITIAL_DISCONNECT.value = "unit-c"
        manager.preloadIfNeeded(app, AdPosition.INNER_BACK, false)
        idle(100)
        val loaded = AdCache.get(INTERSTITIAL_DISCONNECT)!!.ad
        assertTrue(loaded.isReadyToShow())
        INTERSTITIAL_DISCONNECT.value = "unit-d"
        // A ready ad aged 119 s is kept; at 121 s, below, it is replaced with "unit-d".
        AdCache.put(INTERSTITIAL_DISCONNECT, AdCache.wrap(loaded, System.currentTimeMillis() - 119_000))
        manager.preloadIfNeeded(app, AdPosition.INNER_BACK, false)
        assertSame(loaded, AdCache.get(INTERSTITIAL_DISCONNECT)!!.ad)
        AdCache.put(INTERSTITIAL_DISCONNECT, AdCache.wrap(loaded, System.currentTimeMillis() - 121_000))
        manager.preloadIfNeeded(app, AdPosition.INNER_BACK, false)
        assertEquals("unit-d", AdCache.get(INTERSTITIAL_DISCONNECT)!!.ad.adUnitId)
        idle(100)
        INTERSTITIAL_DISCONNECT.value = "unit-e"
        // Once marked shown, the ad is reloaded with "unit-e" whatever its age.
        AdCache.get(INTERSTITIAL_DISCONNECT)!!.ad.setShown(true)
        manager.preloadIfNeeded(app, AdPosition.INNER_BACK, false)
        assertEquals("unit-e", AdCache.get(INTERSTITIAL_DISCONNECT)!!.ad.adUnitId)
    }
}
