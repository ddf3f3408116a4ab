/*
 * Robolectric tests of the pages reached from home: the More menu, settings, about with its web
 * page, the IP lookup page, the connection report, the failed page and feedback. Each test starts
 * MainActivity through home() and reaches a page with open<T>(), which navigates by graph id and
 * waits until T is the shown fragment. Taps go through View.tap(), which idles past the click
 * debounce before the next step. The tests share process-wide state with the app:
 * WireVPNConfig.proxyState, WireServerState.allServers, MMKV stores, the local test server's
 * recorded feedback and the wire.api.url system property. MissingWebView stands in for a system on
 * which WebView construction throws.
 */
package com.pelsavex.network.wire

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.RemoteException
import android.util.AndroidRuntimeException
import android.util.AttributeSet
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.pelsavex.network.wire.admob.base.AdsConfig
import com.pelsavex.network.wire.admob.guanli.AdShowCheck
import com.pelsavex.network.wire.api.data.ServerNames
import com.pelsavex.network.wire.api.data.WireServerAbout
import com.pelsavex.network.wire.config.WireVPNConfig
import com.pelsavex.network.wire.databinding.WfFeedbackBinding
import com.pelsavex.network.wire.databinding.WfMainBinding
import com.pelsavex.network.wire.databinding.WfReportBinding
import com.pelsavex.network.wire.ui.MainActivity
import com.pelsavex.network.wire.ui.fragment.WMapIpGeo
import com.pelsavex.network.wire.ui.fragment.WaAbout
import com.pelsavex.network.wire.ui.fragment.WfFailed
import com.pelsavex.network.wire.ui.fragment.WfFeedback
import com.pelsavex.network.wire.ui.fragment.WireHome
import com.pelsavex.network.wire.ui.fragment.WmMore
import com.pelsavex.network.wire.ui.fragment.WrReport
import com.pelsavex.network.wire.ui.fragment.WsSet
import com.pelsavex.network.wire.ui.fragment.WwWebview
import com.tencent.mmkv.MMKV
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VpnStatus
import java.net.ServerSocket
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import unnamed.AppUtils
import unnamed.VpnConfigImporter
import unnamed.VpnHelper
import unnamed.WfMoreBinding
import unnamed.WireServerState

@RunWith(RobolectricTestRunner::class)
class PagesTest : WireTestBase() {

    /**
     * These are static, process-wide values, so without this reset one test's state would leak
     * into the next.
     */
    @Before
    fun reset() {
        WireVPNConfig.proxyState = WireVPNConfig.ProxyState.OFF
        WireServerState.allServers = ArrayList()
    }

    /**
     * Navigates to R.id.so and waits until WireHome is shown, so every test starts from the home
     * page.
     */
    private fun home(): MainActivity = startMain().get().also {
        idle(300)
        it.navController().navigate(R.id.so)
        assertTrue(idleUntil { it.shownFragment() is WireHome })
    }

    /** Opens a page the way the app does: a navigation id of the graph, with its arguments. */
    private inline fun <reified T : Fragment> MainActivity.open(id: Int, vararg args: Pair<String, Any?>): T {
        // The arguments become the fragment's Bundle, read the same way as when the app navigates
        // there itself.
        navController().navigate(id, bundleOf(*args))
        assertTrue(idleUntil { shownFragment() is T })
        idle(300)
        // The idleUntil check above ensures that this cast finds a T.
        return shownFragment() as T
    }

    /** A tap as the user makes it, then the app runs on past the click debounce. */
    private fun View.tap(after: Long = 500) {
        // performClick runs the listener synchronously, and the idle lets any posted work and the
        // debounce window pass.
        performClick()
        idle(after)
    }

    private fun text(id: Int) = app.getString(id)

    @Test
    fun moreOpensEachPage() {
        val a = home()
        // The menu button on the home binding opens WmMore, whose binding is used for every item
        // below.
        WfMainBinding.bind(a.shownFragment()!!.requireView()).menuButton.tap()
        val more = WfMoreBinding.bind((a.shownFragment() as WmMore).requireView())
        // Each menu entry is paired with the page class it must open; help and privacy both open
        // WwWebview.
        for ((item, page) in listOf(more.tvSl to WsSet::class.java, more.tvSn to WaAbout::class.java,
            more.tvSk to WrReport::class.java, more.tvTest to WMapIpGeo::class.java,
            more.tvHelp to WwWebview::class.java, more.tvPrivacy to WwWebview::class.java)) {
            item.tap()
            assertEquals(page, a.shownFragment()?.javaClass)
            // Popping back to More before the next entry means each tap is made from the same
            // page.
            a.navController().popBackStack(); idle(300)
            assertTrue(a.shownFragment() is WmMore)
        }
        more.tvShare.tap()
        // Sharing starts a chooser intent whose wrapped EXTRA_INTENT carries the R.string.su text.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(text(R.string.su), share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun settingsRestoreStoreAndReachVpnImport() {
        val kv = MMKV.mmkvWithID("wp_proxy_setting")
        // Removing the three keys makes them read as false, and push is stored as true, so the
        // page must show a mixed state.
        listOf("key_allow_lan", "key_allow_auto_retry", "key_allow_auto_connect").forEach { kv.remove(it) }; kv.encode("key_allow_push", true)
        val a = home()
        var set = a.open<WsSet>(R.id.sl).viewBind
        assertTrue(set.swPush.isChecked)
        assertFalse(set.swLan.isChecked || set.swAutoRetry.isChecked || set.swAutoConnect.isChecked)
        set.swLan.tap(); set.swAutoRetry.tap(); set.swAutoConnect.tap(); set.swPush.tap()
        // Each switch tap is written to wp_proxy_setting straight away, with no save step.
        assertEquals(listOf(true, true, true, false),
            listOf("key_allow_lan", "key_allow_auto_retry", "key_allow_auto_connect", "key_allow_push").map { kv.decodeBool(it, false) })
        a.onBackPressedDispatcher.onBackPressed(); idle(300)
        // Reopening the page after Back shows that the switches are restored from the store.
        set = a.open<WsSet>(R.id.sl).viewBind
        assertTrue(set.swLan.isChecked && set.swAutoRetry.isChecked && set.swAutoConnect.isChecked && !set.swPush.isChecked)
        // The stored allow-LAN choice goes into the imported VPN profile.
        VpnConfigImporter.importConfig(app, "client\ndev tun\nremote 127.0.0.11 1194\n")
        assertTrue(ProfileManager.getLastConnectedProfile(app)!!.mAllowLocalLAN)
        set.swLan.tap()
        VpnConfigImporter.importConfig(app, "client\ndev tun\nremote 127.0.0.11 1194\n")
        assertFalse(ProfileManager.getLastConnectedProfile(app)!!.mAllowLocalLAN)
        // A config the profile check refuses (no server) is not kept.
        val profiles = ProfileManager::class.java.getDeclaredField("profiles").apply { isAccessible = true }
            .get(ProfileManager.getInstance(app)) as Map<*, *>
        val kept = profiles.size
        // A config with no "remote" line throws RemoteException and adds nothing to the map.
        assertThrows(RemoteException::class.java) { VpnConfigImporter.importConfig(app, "client\ndev tun\n") }
        assertEquals(kept, profiles.size)
    }

    @Test
    fun aboutShowsVersionAndPrivacyOpensWebPage() {
        val a = home()
        val about = a.open<WaAbout>(R.id.sn).viewBind
        // The version label is the version name with a "v" prefix.
        assertEquals("v" + AppUtils.getVersionName(app), about.tvVersion.text.toString())
        about.tvPrivacy.tap()
        val web = (a.shownFragment() as WwWebview).viewBind.webView
        val shadow = shadowOf(web)
        assertEquals("https://app.example/PrivacyPolicy.html", shadow.lastLoadedUrl)
        // A link in the page loads in the same WebView.
        val link = "https://app.example/Terms.html"
        // A minimal main-frame GET request carrying a gesture, enough for shouldOverrideUrlLoading
        // to be handed a URL.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(link)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The client reports that it handled the link and loads it itself, which is why
        // lastLoadedUrl becomes the link.
        assertTrue(shadow.webViewClient.shouldOverrideUrlLoading(web, request))
        assertEquals(link, shadow.lastLoadedUrl)
    }

    @Test
    fun ipPageFillsFromGeoLookup() {
        val a = home()
        val page = a.open<WMapIpGeo>(R.id.sj)
        val map = page.viewBind
        // Not connected: an empty address, so the server looks up the caller (this machine).
        assertTrue(idleUntil { map.tvIp.text.startsWith("IP: ") })
        assertEquals("IP: 127.0.0.1", map.tvIp.text.toString())
        assertEquals(listOf("United States", "39.0438", "-77.4874", "Virginia"),
            listOf(map.tvCountry, map.tvLatitude, map.tvLongitude, map.tvRegion).map { it.text.toString() })
        // The map is a WebView added as the container's first child, and its URL is centred on the
        // reply's latitude and longitude.
        val web = map.mapContainer.getChildAt(0) as android.webkit.WebView
        assertTrue(shadowOf(web).lastLoadedUrl.contains("center=39.0438,-77.4874"))
        // Connected: the stored server address is looked up; a row without a region shows the country.
        a.onBackPressedDispatcher.onBackPressed(); idle(2000)
        WireVPNConfig.proxyState = WireVPNConfig.ProxyState.ON
        MMKV.mmkvWithID("wp_proxy_connection_info").encode("key_server_ip", "127.0.0.14")
        // When ON, the page looks up the stored key_server_ip. This time it is opened through
        // R.id.sm with key_test set.
        val on = a.open<WMapIpGeo>(R.id.sm, "key_test" to true).viewBind
        assertTrue(idleUntil { on.tvIp.text.startsWith("IP: ") })
        // That reply has no region, so the region field repeats the country, giving "Singapore"
        // twice.
        assertEquals(listOf("IP: 127.0.0.14", "Singapore", "Singapore"),
            listOf(on.tvIp, on.tvCountry, on.tvRegion).map { it.text.toString() })
    }

    @Test
    @Config(shadows = [MissingWebView::class])
    fun ipPageWithoutWebViewStillShowsTheLookup() {
        // WebView creation throws under MissingWebView, yet the lookup still fills the text fields
        // and no map child is added.
        val map = home().open<WMapIpGeo>(R.id.sj).viewBind
        assertTrue(idleUntil { map.tvIp.text.startsWith("IP: ") })
        assertEquals(0, map.mapContainer.childCount)
    }

    @Test
    fun reportShowsConnection() {
        val a = home()
        WireVPNConfig.proxyState = WireVPNConfig.ProxyState.ON
        val kv = MMKV.mmkvWithID("wp_proxy_connection_info")
        // The stored address carries a trailing space, which the page trims before display. No
        // ping is stored, so the ping must come from the allServers entry with id 102.
        kv.encode("key_server_nd_cty_iso", "DE"); kv.encode("key_server_ip", "127.0.0.12 ")
        kv.encode("key_server_nd_name", "Germany - Frankfurt"); kv.remove("key_server_ping")
        kv.encode("key_server_nd_id", 102L)
        WireServerState.allServers = arrayListOf(WireServerAbout<ServerNames>().apply { id = 102; delay = 57 })
        // VpnHelper is a process singleton: give it this test's application before the app starts it.
        VpnHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        VpnHelper.getInstance(app).initialize(app)
        // This broadcast asks the app to refresh its connection info before the report page reads
        // it.
        app.sendBroadcast(Intent("update_connect_info_broadcast"))
        // Report type 1 shows the success layout.
        val r = WfReportBinding.bind(a.open<WrReport>(R.id.sg, "wp_extra_report_type" to 1).requireView())
        assertEquals(View.VISIBLE, r.layoutSuccess.visibility)
        assertEquals(listOf("127.0.0.12", "Germany - Frankfurt", "57"),
            listOf(r.tvServerIp, r.tvServerName, r.tvPingValue).map { it.text.toString() })
        // The test accepts any load value from 15 to 54, written with a % suffix.
        assertTrue(r.tvLoad.text.toString().removeSuffix("%").toInt() in 15..54)
        // The connected-time clock ticks each second and the page shows its HH:mm:ss.
        idle(2100)
        assertTrue(WireServerState.endTime > "00:00:01")
        assertEquals(WireServerState.endTime, listOf(r.tvHour, r.tvMinute, r.tvSecond).joinToString(":") { it.text })
        VpnStatus.updateByteCount(0, 0)
        // Snapshot of the child jobs of the fragment's lifecycleScope, so that coroutines left
        // behind by byte-count updates can be detected.
        val jobs = (a.shownFragment() as WrReport).lifecycleScope.coroutineContext.job.children
        val running = jobs.count()
        // Worked example: 3 × 1024 × 1024 bytes in shows as 3.00 MB, and 1536 bytes out shows as
        // 1.50 KB, with the number and unit in separate views.
        VpnStatus.updateByteCount(3 * 1024 * 1024, 1536); idle(200)
        assertEquals(listOf("3.00", "MB", "1.50", "KB"),
            listOf(r.tvDownloadValue, r.tvDownloadUnit, r.tvUploadValue, r.tvUploadUnit).map { it.text.toString() })
        // Each report is written once: none stays behind waiting for the next resume.
        assertEquals(running, jobs.count())
        // Back while connected: the interstitial shows first, the page closes after it.
        val events = mutableListOf<String>()
        // Records each ad event as "status adType", so the interstitial's successful show can be
        // checked.
        LiveEventBus.get("key_ad_status", AdsConfig.AdEvent::class.java).observeForever { events += "${it.status} ${it.adType}" }
        // The short 100 ms idle catches the page while the interstitial is up; the page closes to
        // home only after the 2000 ms idle.
        r.btnBack.tap(100)
        assertTrue(events.contains("SHOW_SUCCESS AD_INTERSTITIAL"))
        assertTrue(a.shownFragment() is WrReport)
        idle(2000)
        assertTrue(a.shownFragment() is WireHome)
        // A ping stored with the chosen server is shown as it is.
        kv.encode("key_server_ping", 33)
        val again = WfReportBinding.bind(a.open<WrReport>(R.id.sk).requireView())
        assertEquals("33", again.tvPingValue.text.toString())
    }

    @Test
    fun failedPageTextsContactAndAutoConnect() {
        val a = home()
        // The home page may have just requested the native ad itself; a user reaches this page only after a
        // failed connection, seconds later, so let AdManager's 1 s (wall clock) repeat-load guard lapse.
        waitOutLoadGuards()
        var f = a.open<WfFailed>(R.id.sf, "wp_extra_report_type" to 2).viewBind
        // The native ad of its position fills the page when that position may show.
        assertTrue(AdShowCheck.checkCache(AdsConfig.AdPosition.NATIVE_CONNECTED_REPORT))
        assertEquals(View.VISIBLE, f.layoutAdview.visibility)
        assertTrue(settle(5000) { f.adTemplate.getNativeAd() != null })
        // Type 2 shows the R.string.h4 title and R.string.h2 message, while types 0 and 3 show
        // R.string.h5 and R.string.h3.
        assertEquals(text(R.string.h4), f.tvTitle.text.toString())
        assertEquals(text(R.string.h2), f.tvMessage.text.toString())
        a.onBackPressedDispatcher.onBackPressed(); idle(300)
        for (type in listOf(0, 3)) {
            f = a.open<WfFailed>(R.id.sf, "wp_extra_report_type" to type).viewBind
            assertEquals(text(R.string.h5), f.tvTitle.text.toString())
            assertEquals(text(R.string.h3), f.tvMessage.text.toString())
            a.onBackPressedDispatcher.onBackPressed(); idle(300)
        }
        f = a.open<WfFailed>(R.id.sf).viewBind
        // The contact link leads to the feedback page.
        f.tvContact.tap()
        assertTrue(a.shownFragment() is WfFeedback)
        a.onBackPressedDispatcher.onBackPressed(); idle(300)
        val posted = mutableListOf<Boolean>()
        // The observer is added before the tap, so the list holds exactly the value posted by the
        // auto-connect tap.
        LiveEventBus.get<Boolean>("wire_auto_connect").observeForever { posted += it }
        (a.shownFragment() as WfFailed).viewBind.tvAutoConnect.tap()
        assertEquals(listOf(true), posted)
        // The auto-connect tap also returns the user to home.
        assertTrue(a.shownFragment() is WireHome)
    }

    @Test
    fun feedbackChecksThenSendsContentAndType() {
        val a = home()
        val fb = WfFeedbackBinding.bind(a.open<WfFeedback>(R.id.sh).requireView())
        // Counting the feedback entries first lets the test tell new entries from earlier ones.
        val before = server.feedback.size
        // Nothing, a message without a type, a type with a blank message: refused, nothing sent.
        fb.btnSubmit.tap()
        assertEquals(text(R.string.feedback_toast_failed), ShadowToast.getTextOfLatestToast())
        fb.etContact.setText("drops"); ShadowToast.reset()
        fb.btnSubmit.tap()
        assertEquals(text(R.string.feedback_toast_failed), ShadowToast.getTextOfLatestToast())
        fb.layoutSelectTrigger.tap()
        assertEquals(View.VISIBLE, fb.layoutSelectMenu.visibility)
        // Choosing an option closes the menu and shows R.string.ih as the selected type.
        fb.tvOption2.tap()
        assertEquals(View.GONE, fb.layoutSelectMenu.visibility)
        assertEquals(text(R.string.ih), fb.tvSelectedType.text.toString())
        fb.etContact.setText("   "); ShadowToast.reset()
        fb.btnSubmit.tap()
        assertEquals(text(R.string.feedback_toast_failed), ShadowToast.getTextOfLatestToast())
        // None of the refused submits reached the server.
        assertEquals(before, server.feedback.size)
        fb.etContact.setText("  drops every minute ")
        ShadowToast.reset()
        fb.btnSubmit.tap()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() != null })
        assertEquals(text(R.string.feedback_toast_success), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, fb.flLoading.visibility)
        // Content and type reach the server each in its own field.
        val sent = server.feedback.drop(before).single()
        assertEquals("drops every minute", sent["catalog"])
        assertEquals(text(R.string.ih), sent["heading"])
        // With the API out of reach the overlay goes and the user is told nothing was sent.
        val url = System.getProperty("wire.api.url")
        // ServerSocket(0) takes a free port and use() closes it again, so the API URL points at a
        // port with nothing listening and the request fails.
        System.setProperty("wire.api.url", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        try {
            ShadowToast.reset()
            fb.btnSubmit.tap()
            assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() != null })
            assertEquals(text(R.string.feedback_toast_send_failed), ShadowToast.getTextOfLatestToast())
            assertEquals(View.GONE, fb.flLoading.visibility)
        } finally {
            // The finally block puts the real API URL back for tests that run later.
            System.setProperty("wire.api.url", url)
        }
    }
}

/** A system whose WebView can't be made (missing, or being updated): creating one throws. */
@Implements(WebView::class)
class MissingWebView : ShadowWebView() {
    /**
     * Robolectric calls this in place of the WebView constructor with this parameter list, so
     * every WebView built during the test throws.
     */
    @Implementation
    protected fun __constructor__(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int,
                                  javaScriptInterfaces: Map<String, Any>?, privateBrowsing: Boolean): Unit =
        throw AndroidRuntimeException("No WebView provider")
}
