/*
 * Tests the home screen's connect flow, with the test acting as the system for the VPN service.
 * Before each test, HomeTestBase resets the process-wide VPN and ad statics. openHome then builds
 * OpenVPNService by hand, binds it for the app, and starts MainActivity as a returning user until
 * home and the stored config appear. Each test taps connect and passes any service start through
 * serviceStarted. It then moves app time and checks proxyState, the shown fragment, the stored
 * connection data and the connect_status logs the stub server received.
 */
package com.pelsavex.network.wire

import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.pelsavex.network.wire.admob.base.AdsConfig
import com.pelsavex.network.wire.config.WireVPNConfig
import com.pelsavex.network.wire.config.WireVPNConfig.ProxyState.*
import com.pelsavex.network.wire.ui.MainActivity
import com.pelsavex.network.wire.ui.fragment.*
import com.tencent.mmkv.MMKV
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VpnStatus
import java.security.Permission
import java.time.Duration
import kotlinx.coroutines.job
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import unnamed.ACTIVITY_NOTIFICATION_ID
import unnamed.AdPositionCache
import unnamed.VpnHelper
import unnamed.WIRE_NOTIFICATION_ID
import unnamed.WireServerState

/** Home as the app starts it; the test plays the system's part for OpenVPNService (Robolectric starts no service). */
abstract class HomeTestBase : WireTestBase() {
    /**
     * Built in openHome, not by the app; serviceStarted hands it the intents the app sends.
     */
    lateinit var vpn: OpenVPNService
    /**
     * Set only by openHome; closeApp checks isInitialized, so a test that never opens home tears
     * nothing down.
     */
    lateinit var main: ActivityController<MainActivity>
    val act: MainActivity get() = main.get()
    /**
     * Both stores are read again on each access; openHome waits for key_server_nd_id here and
     * key_black_cty in setting.
     */
    val conn: MMKV get() = MMKV.mmkvWithID("wp_proxy_connection_info")
    val setting: MMKV get() = MMKV.mmkvWithID("wp_proxy_setting")
    fun home(): WireHome = act.shownFragment() as WireHome
    fun views() = WireHome.getBinding(home())!!
    /**
     * Holds every connect_status log received so far, earlier tests' included, so tests compare
     * its size before and after an action.
     */
    fun connectEvents() = server.logs.filter { it["doName"] == "connect_status" }

    @Before
    fun resetStatics() {
        // These values are static and outlive a test in the same process; without the reset, a
        // test could begin ON or with a stopped timer.
        WireVPNConfig.proxyState = OFF
        WireServerState.stopFlag = false
        WireServerState.elapsedTime = 0
        WireServerState.recentServers = ArrayList()
        AdsConfig.isFirstLaunch = true // each test starts as a first launch, with the cold splash
        // Sets the VPN status back to not connected, so a CONNECTED state from an earlier test is
        // not read as this one's.
        VpnStatus.updateStateString("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED)
        LiveEventBus.get<Boolean>("wire_auto_connect").post(false)
        // A null prepare result means the VPN permission counts as granted, so a tap connects at
        // once; connectShowsServerNotificationAndResult sets an Intent to make the system ask.
        ShadowVpnService.setPrepareResult(null)
    }

    @After
    fun closeApp() {
        // Destroys the activity and the service before the next test builds new ones.
        if (::main.isInitialized) main.pause().stop().destroy()
        if (::vpn.isInitialized) vpn.onDestroy()
        ShadowVpnService.setPrepareResult(null)
    }

    /** Starts the app as a returning user and waits for home and the stored app config. */
    fun openHome(): WireHome {
        // Written before the activity exists: with wp_new_user false, the start goes from welcome
        // to home instead of the privacy policy.
        MMKV.defaultMMKV().encode("wp_new_user", false)
        val intent = Intent(app, OpenVPNService::class.java).setAction(OpenVPNService.START_SERVICE)
        // Robolectric starts no service by itself, so it is created here with the START_SERVICE
        // action.
        vpn = Robolectric.buildService(OpenVPNService::class.java, intent).create().get()
        // Maps the service's component to its binder, so the app's bindService receives this
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(intent.component, vpn.onBind(intent))
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Home must be shown, the app config stored and a node id stored; the connect steps need
        // all three.
        assertTrue(idleUntil(20_000) {
            act.shownFragment() is WireHome && setting.decodeString("key_black_cty") != null && conn.decodeLong("key_server_nd_id", -1) != -1L
        })
        idle(200)
        // Empties the started-service list, so serviceStarted sees only starts made after
        // openHome.
        shadowOf(app).clearStartedServices() // WireHome's bindService is listed there too
        // VpnHelper is a process singleton: the one of an earlier test listens on that test's application.
        val field = VpnHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }
        val old = field.get(null)?.let { h -> VpnHelper::class.java.getDeclaredField("appContext").apply { isAccessible = true }.get(h) }
        // A null instance gives a null old value, which also differs from app, so the first test
        // always builds a helper here.
        if (old !== app) { field.set(null, null); VpnHelper.getInstance(app).initialize(app) }
        return home()
    }

    /** Plays OpenVPNService being started by the app; false if the app has not started it. */
    fun serviceStarted(ms: Long = 15_000): Boolean {
        var intent: Intent? = null
        // The elvis keeps the first intent found, so later checks do not pull a second start from
        // the list.
        idleUntil(ms) { intent = intent ?: shadowOf(app).nextStartedService; intent != null }
        // Delivers that intent to the hand-built service the way the system would, with start id
        // 1.
        intent?.let { vpn.onStartCommand(it, 0, 1) }
        return intent != null
    }

    /** [s] seconds of app time, a second at a time, with no real waiting. */
    fun fastForward(s: Int) = repeat(s) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }

    fun tapConnect() = views().connectButton.performClick()

    /** Connect tapped with the VPN permission granted, the service started, until ON. */
    fun connect() {
        // Needs the prepare result to be null: with an Intent set, the permission screen opens and
        // serviceStarted times out.
        tapConnect()
        assertTrue(serviceStarted())
        assertTrue(idleUntil { WireVPNConfig.proxyState == ON })
    }

    /**
     * The tests expect 1 after a connect, 4 after a user disconnect and 3 after a timeout.
     */
    fun reportType(): Int = act.shownFragment()!!.requireArguments().getInt("wp_extra_report_type")
    /**
     * Null while the toast view is hidden, so old text is not taken for a new message.
     */
    fun homeToast(): String? = views().toastView.takeIf { it.isShown }?.text?.toString()
}

@RunWith(RobolectricTestRunner::class)
class ConnectTest : HomeTestBase() {

    @Test
    fun connectShowsServerNotificationAndResult() {
        setting.encode("key_allow_lan", true)
        // Makes the system ask for the VPN permission on the first tap.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        openHome()
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals("United States - New York", views().serverNameText.text.toString())
        // The stored node's name appears both on home and in the server notification.
        assertEquals("United States - New York", nm.getNotification(WIRE_NOTIFICATION_ID).extras.getString("android.text"))
        assertNotNull(nm.getNotification(ACTIVITY_NOTIFICATION_ID))
        // Counted now, so only events logged after the tap are checked below.
        val events = connectEvents().size

        tapConnect()
        idle(200)
        // The system asks for the VPN permission first; granted, the connect goes on.
        val ask = shadowOf(act).nextStartedActivityForResult
        assertEquals(OFF, WireVPNConfig.proxyState)
        ShadowVpnService.setPrepareResult(null)
        shadowOf(act).receiveResult(ask.intent, Activity.RESULT_OK, null)
        idle(100)
        // The state moves to ING (connecting) only after the permission is granted.
        assertEquals(ING, WireVPNConfig.proxyState)
        assertEquals(app.getString(R.string.ck), views().statusText.text.toString())
        assertTrue(serviceStarted())
        assertEquals("127.0.0.11", conn.decodeString("key_server_ip"))
        // The key_allow_lan value set at the start reaches the profile the service uses.
        assertTrue(ProfileManager.getLastConnectedProfile(app)!!.mAllowLocalLAN)
        assertTrue(idleUntil { act.shownFragment() is WrReport })
        assertEquals(ON, WireVPNConfig.proxyState)
        assertEquals(1, reportType())
        // The activity notification is removed once the connection is up.
        assertNull(nm.getNotification(ACTIVITY_NOTIFICATION_ID))
        assertTrue(idleUntil { connectEvents().size > events })
        val event = connectEvents().last()
        // A successful connect logs ship 1, hybridNum 101 for this node, and a failureCause made
        // only of digits.
        assertEquals("1", event["ship"])
        assertEquals("101", event["hybridNum"])
        assertTrue(event["failureCause"]!!.matches(Regex("\\d+")))
    }

    @Test
    fun resultWaitsForTheInterstitialTimerWhenItsPositionMayShow() {
        openHome()
        // Stored as JSON under the position's name in key_position_cache_num.
        MMKV.mmkvWithID("key_position_cache_num").encode("INNER_CONNECTED_ENTER",
            Gson().toJson(AdPositionCache("INNER_CONNECTED_ENTER", "ca-app-pub-3940256099942544/1033173712", 100, 5)))
        connect()
        idle(3000)
        // Three seconds after ON, home is still shown and the report is not yet open.
        assertTrue(home().isResumed)
        assertTrue(idleUntil(5000) { act.shownFragment() is WrReport })
        assertEquals(1, reportType())
        assertFalse(AdsConfig.interstitialEnabled)
    }

    @Test
    fun disconnectAfterFiveSecondsShowsReport() {
        openHome()
        connect()
        assertTrue(idleUntil { act.shownFragment() is WrReport })
        act.navController().popBackStack()
        idle(300)
        waitOutGuard(home(), "connectStartTime", 10_000)
        tapConnect()
        idle(100)
        // A tap this soon after reconnecting shows toast uj, and the VPN stays ON.
        assertEquals(app.getString(R.string.uj), homeToast())
        assertEquals(ON, WireVPNConfig.proxyState)
        // After five more seconds the same tap disconnects.
        idle(5000)
        val events = connectEvents().size
        tapConnect()
        idle(100)
        assertEquals(app.getString(R.string.cl), views().statusText.text.toString())
        // The service stopped itself in response to the disconnect.
        assertTrue(shadowOf(vpn).isStoppedBySelf)
        assertTrue(idleUntil { act.shownFragment() is WrReport })
        assertEquals(4, reportType())
        assertEquals(OFF, WireVPNConfig.proxyState)
        assertTrue(idleUntil { connectEvents().size > events })
        assertEquals("4", connectEvents().last()["ship"])
    }

    @Test
    fun timeoutShowsFailedPage() {
        openHome()
        val events = connectEvents().size
        tapConnect()
        // Started once the server-info call answers in the background, with the 60 s timer hardly moved.
        assertTrue(settle { shadowOf(app).peekNextStartedService() != null })
        // The service never reports CONNECTED: after 60 s the attempt is given up.
        fastForward(55)
        // At 55 s the attempt is still connecting; six more seconds pass the 60 s limit.
        assertEquals(ING, WireVPNConfig.proxyState)
        fastForward(6)
        assertTrue(idleUntil(1000) { act.shownFragment() is WfFailed })
        assertEquals(3, reportType())
        assertEquals(OFF, WireVPNConfig.proxyState)
        assertTrue(idleUntil { connectEvents().size > events })
        // A timeout is logged with a failureCause that starts with CONNECT_TIME_OUT.
        assertTrue(connectEvents().last()["failureCause"]!!.startsWith("CONNECT_TIME_OUT: "))
    }

    @Test
    fun serverInfoFailureWithoutStoredFileOpensServerList() {
        openHome()
        conn.encode("key_server_nd_id", 999L) // a node the server doesn't know
        val events = connectEvents().size
        tapConnect()
        // The server-info call fails in the background (logged as a connect event); the 3 s pause runs from there.
        assertTrue(settle { connectEvents().size > events })
        // Still ING 2.5 s after the failure; within 1.5 s more, about 3 s in all, the server list
        // opens and the state is OFF.
        idle(2500)
        assertEquals(ING, WireVPNConfig.proxyState)
        assertTrue(idleUntil(1500) { act.shownFragment() is SFChoose })
        assertEquals(OFF, WireVPNConfig.proxyState)
        assertEquals("Please select another node and try again!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun clockByteCountsAndAutoDisconnect() {
        openHome()
        // Before any traffic, the counters show the string resources f and j.
        assertEquals(app.getString(R.string.f), views().tvSentValue.text.toString())
        assertEquals(app.getString(R.string.j), views().tvReceivedUnit.text.toString())
        // With 1 here, the disconnect comes after 60 s of connected time, so the value counts
        // minutes.
        setting.encode("key_disconnect_time", 1)
        var ticks = 0
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { ticks++ }
        }, IntentFilter("key_connect_time_broadcast"), Context.RECEIVER_NOT_EXPORTED)
        connect()
        fastForward(2)
        assertEquals(2, ticks)
        assertEquals("00:00:02", WireServerState.endTime)
        // elapsedTime counts milliseconds: two one-second steps give 2000 and endTime 00:00:02.
        assertEquals(2000L, WireServerState.elapsedTime)
        assertTrue(act.shownFragment() is WrReport)
        act.navController().popBackStack()
        assertTrue(idleUntil(5000) { (act.shownFragment() as? WireHome)?.isResumed == true })
        AdsConfig.setFullscreenEnabled(false) // counters stay frozen while the native ad flow has this set
        // Number of jobs running now; an unchanged count after the byte report means none was left
        // waiting.
        val running = home().lifecycleScope.coroutineContext.job.children.count()
        VpnStatus.updateByteCount(3072, 512)
        idle(100)
        // Each report is written once: none stays behind waiting for the next resume.
        assertEquals(running, home().lifecycleScope.coroutineContext.job.children.count())
        // 3072 bytes is 3072 / 1024 = 3, shown as 3.00 KB; 512 stays in bytes.
        assertEquals("3.00 KB", views().tvReceivedValue.text.toString() + " " + views().tvReceivedUnit.text)
        assertEquals("512 B", views().tvSentValue.text.toString() + " " + views().tvSentUnit.text)
        fastForward(1)
        assertTrue(WireServerState.speedText.startsWith("↓"))
        assertEquals(WireServerState.speedText, views().statusInfoText.text.toString())
        // Goes forward to 59 s of connected time, whatever has passed so far; it is still ON there
        // and OFF two seconds later.
        fastForward(59 - (WireServerState.elapsedTime / 1000).toInt())
        assertEquals(ON, WireVPNConfig.proxyState)
        fastForward(2)
        idle(100)
        assertEquals(OFF, WireVPNConfig.proxyState)
        assertEquals("00:01:00", WireServerState.endTime)
    }

    @Test
    fun doubleBackClosesAppAndStopsConnecting() {
        openHome()
        tapConnect()
        idle(100)
        act.onBackPressedDispatcher.onBackPressed()
        assertEquals("Double-click to exit the app!", ShadowToast.getTextOfLatestToast())
        idle(1000)
        val events = connectEvents().size
        // utilcodex's exitApp ends with System.exit: refused here, and noted.
        var exitCalled = false
        // Exit is refused by throwing, so the test keeps running and records that exit was called.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) { exitCalled = true; throw SecurityException("exit $status") }
        })
        try {
            act.onBackPressedDispatcher.onBackPressed()
        } finally {
            // Removed in finally, so code after this block runs without it.
            System.setSecurityManager(null)
        }
        assertTrue(exitCalled)
        assertTrue(act.isFinishing)
        idle(100)
        assertEquals(OFF, WireVPNConfig.proxyState)
        assertTrue(idleUntil { connectEvents().size > events })
        // Leaving while connecting logs a failureCause that starts with CONNECTING_FINISH.
        assertTrue(connectEvents().last()["failureCause"]!!.startsWith("CONNECTING_FINISH: "))
    }

    @Test
    fun newServerWhileOnAsksAndReconnects() {
        openHome()
        connect()
        assertTrue(idleUntil { act.shownFragment() is WrReport })
        act.navController().popBackStack()
        idle(300)
        views().chooseNodeView.performClick()
        assertTrue(idleUntil { act.shownFragment() is SFChoose })
        val list = act.findViewById<RecyclerView>(R.id.rv_servers)
        assertTrue(idleUntil { (list.adapter?.itemCount ?: 0) >= 2 })
        idle(300)
        // Picks the one laid-out row whose name starts with Germany.
        val germany = (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tv_name)?.text?.startsWith("Germany") == true }
        germany.performClick()
        assertTrue(idleUntil { act.shownFragment() is WireHome })
        val decor = act.window.decorView as ViewGroup
        // The reconnect prompt is a view added to the decor, so it is found among the decor's
        // children.
        val dialog = (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<DReConnect>().single()
        assertEquals(ON, WireVPNConfig.proxyState)
        // Pressing qy in the prompt starts the service again, now for the German node.
        dialog.findViewById<TextView>(R.id.qy).performClick()
        assertTrue(serviceStarted())
        assertEquals("127.0.0.12", conn.decodeString("key_server_ip"))
        assertEquals(102L, conn.decodeLong("key_server_nd_id"))
        // The ping SFChoose stored as a number is copied as text, and still reads as that number.
        assertEquals(MMKV.mmkvWithID("wp_proxy_connection_info_cache").decodeInt("key_server_ping", -1), conn.decodeInt("key_server_ping", -2))
        assertTrue(idleUntil { WireVPNConfig.proxyState == ON })
    }
}
