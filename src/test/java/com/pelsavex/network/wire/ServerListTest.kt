/*
 * Tests of the server chooser (SFChoose), MainViewModel's ping-based speed test, and
 * WireRepository's list cache and default-server choice. The local test server answers with three
 * servers, ids 101 to 103, and every test begins from reset(), which empties the WireServerState
 * lists, sets the proxy OFF and zeroes the repository's lastFetchTime so the first fetch always
 * reaches the server. The chosen server lives in the wp_proxy_connection_info store; a choice made
 * while ON goes to the _cache store instead. fetch() drives initServerList directly and returns
 * the ids handed to its callback.
 */
package com.pelsavex.network.wire

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.pelsavex.network.wire.api.WireRepository
import com.pelsavex.network.wire.api.data.ServerNames
import com.pelsavex.network.wire.api.data.WireServerAbout
import com.pelsavex.network.wire.config.WireVPNConfig
import com.pelsavex.network.wire.ui.MainActivity
import com.pelsavex.network.wire.ui.fragment.SFChoose
import com.pelsavex.network.wire.ui.fragment.WireHome
import com.pelsavex.network.wire.ui.vm.MainViewModel
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.ServerListCallback
import unnamed.WireServerState

@RunWith(RobolectricTestRunner::class)
class ServerListTest : WireTestBase() {

    /**
     * A getter, so each use looks the store up again.
     */
    private val store get() = MMKV.mmkvWithID("wp_proxy_connection_info")
    /**
     * Reflection on the private timestamp lets the tests move the repository's last fetch into the
     * past.
     */
    private val lastFetch = WireRepository::class.java.getDeclaredField("lastFetchTime").apply { isAccessible = true }

    @Before
    fun reset() {
        WireServerState.recentServers = ArrayList()
        WireServerState.favoriteServers = ArrayList()
        WireServerState.allServers = ArrayList()
        WireVPNConfig.proxyState = WireVPNConfig.ProxyState.OFF
        lastFetch.setLong(WireRepository.obtain(), 0)
        // The bus's last value for this key starts each test as false, so an earlier test's true
        // cannot count as a new request.
        LiveEventBus.get<Boolean>("wire_auto_connect").post(false)
    }

    /**
     * Builds a server with only an id, an address and a delay, the fields that the ping test and
     * the sort read.
     */
    private fun server(id: Long, ip: String?, delay: Int) =
        WireServerAbout<ServerNames>().apply { this.id = id; serverIp = ip; this.delay = delay }

    /** A returning user (policy agreed before) lands on home, then taps the server chooser. */
    private fun openServers(prepare: () -> Unit = {}): Pair<MainActivity, SFChoose> {
        // Marks the user as returning before launch, so the app goes straight on to home.
        MMKV.defaultMMKV().encode("wp_new_user", false)
        val activity = startMain().get()
        assertTrue(idleUntil(20_000) { activity.shownFragment() is WireHome })
        idle(300)
        // prepare() runs once home is shown and before the chooser opens, so a test can change
        // state that the chooser reads as it opens.
        prepare()
        activity.shownFragment()!!.requireView().findViewById<View>(R.id.choose_node_view).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity to activity.shownFragment() as SFChoose
    }

    /**
     * Returns only the rows laid out as child views, not every adapter item.
     */
    private fun SFChoose.rows() = requireView().findViewById<RecyclerView>(R.id.rv_servers)
        .let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    private fun View.delay() = findViewById<TextView>(R.id.tv_delay)
    private fun color(id: Int) = app.getColor(id)
    private fun SFChoose.overlay() = requireView().findViewById<View>(R.id.fl_loading).visibility

    @Test
    fun serverListIsFetchedShownAndChosen() {
        // The welcome screen's fetch is dropped, so the screen fetches the list itself.
        val (activity, screen) = openServers { WireServerState.recentServers = ArrayList() }
        assertEquals(View.VISIBLE, screen.overlay())
        assertTrue(idleUntil { screen.adapter?.itemCount == 3 })
        idle(200)
        assertEquals(View.GONE, screen.overlay())
        assertEquals(2, (screen.requireView().findViewById<RecyclerView>(R.id.rv_servers).layoutManager as GridLayoutManager).spanCount)
        val rows = screen.rows()
        assertEquals(listOf("United States - New York", "Germany - Frankfurt", "Japan - Tokyo"),
            rows.map { it.findViewById<TextView>(R.id.tv_name).text.toString() })
        // The default server (the first) is marked; the others show the untested 460 ms in the last colour band.
        assertEquals(101L, store.decodeLong("key_server_nd_id"))
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), rows.map { it.findViewById<View>(R.id.iv_select).visibility })
        // The selected row uses R.color.al. The others show the untested 460 ms in R.color.b2.
        assertEquals(listOf(color(R.color.al), color(R.color.b2), color(R.color.b2)), rows.map { it.delay().currentTextColor })
        assertEquals("460 ms", rows[1].delay().text.toString())

        var autoConnect = false
        val onAutoConnect = Observer<Boolean> { autoConnect = it }
        LiveEventBus.get<Boolean>("wire_auto_connect").observeForever(onAutoConnect)
        // Tapping the third row stores all of its fields, posts true on wire_auto_connect and
        // returns home.
        rows[2].performClick()
        idle(300)
        LiveEventBus.get<Boolean>("wire_auto_connect").removeObserver(onAutoConnect)
        assertEquals(103L, store.decodeLong("key_server_nd_id"))
        assertEquals("Japan - Tokyo", store.decodeString("key_server_nd_name"))
        assertEquals("JP", store.decodeString("key_server_nd_cty_iso"))
        assertEquals("127.0.0.13", store.decodeString("key_server_nd_ip"))
        assertTrue(autoConnect)
        assertTrue(activity.shownFragment() is WireHome)
    }

    @Test
    fun choiceWhileOnGoesToTheCacheStore() {
        val (activity, screen) = openServers { WireVPNConfig.proxyState = WireVPNConfig.ProxyState.ON }
        idle(300)
        // While ON the list is shown as fetched, without a speed test, and the speed button shows.
        assertEquals(false, screen.loadPending)
        assertEquals(View.VISIBLE, screen.requireView().findViewById<View>(R.id.iv_speed).visibility)
        screen.rows()[1].performClick()
        idle(300)
        // The choice goes to the cache store while the connected server, 101, stays in the main
        // store.
        assertEquals(102L, MMKV.mmkvWithID("wp_proxy_connection_info_cache").decodeLong("key_server_nd_id"))
        assertEquals(101L, store.decodeLong("key_server_nd_id"))
        assertTrue(activity.shownFragment() is WireHome)
    }

    @Test
    fun speedTestSortsAndTogglesThenBackReturnsHome() {
        // With the list already fetched (by the welcome screen) and the proxy OFF, opening the list tests its speed.
        val (activity, screen) = openServers { assertTrue(idleUntil { WireServerState.recentServers.size == 3 }) }
        assertTrue(screen.loadPending)
        assertEquals(View.GONE, screen.requireView().findViewById<View>(R.id.iv_speed).visibility)
        assertTrue(idleUntil(30_000) { !screen.loadPending })
        idle(300)
        // The sorted list is posted and the overlay goes, so a server can be picked.
        assertEquals(View.GONE, screen.overlay())
        // Loopback answers within a few milliseconds: each delay is parsed, none is the 460 fallback.
        assertTrue(WireServerState.recentServers.all { it.delay in 0..99 })
        // favoriteServers keeps the fetched order, and the rows after the first show each server's
        // measured delay in R.color.az.
        assertEquals(listOf(101L, 102L, 103L), WireServerState.favoriteServers.map { it.id })
        assertEquals(WireServerState.favoriteServers.drop(1).map { "${it.delay} ms" }, screen.rows().drop(1).map { it.delay().text.toString() })
        assertEquals(listOf(color(R.color.az), color(R.color.az)), screen.rows().drop(1).map { it.delay().currentTextColor })

        // The sort button swaps favourites (DEFAULT) and the sorted list (SORTED).
        val sort = screen.requireView().findViewById<View>(R.id.iv_sort)
        // Each sort tap swaps the adapter between the two lists. SORTED shows allServers in its
        // own order, and a second tap returns to DEFAULT.
        sort.performClick(); idle(600)
        assertEquals(SFChoose.State.SORTED, screen.state)
        assertEquals(WireServerState.allServers.map { it.id }, screen.adapter!!.data.map { it.id })
        sort.performClick(); idle(600)
        assertEquals(SFChoose.State.DEFAULT, screen.state)

        screen.requireView().findViewById<View>(R.id.iv_back).performClick()
        assertTrue(idleUntil(3_000) { activity.shownFragment() is WireHome })
    }

    @Test
    fun pingParsingFallbackAndSortOrder() {
        // No address: keeps its delay. "127.0.0.12": the min/avg/max line gives a few ms. "": ping fails, so 460.
        val a = server(1, null, 300)
        val b = server(2, "127.0.0.12", 999)
        val c = server(3, "", 50)
        val d = server(4, null, 100)
        WireServerState.recentServers = arrayListOf(a, b, c, d)
        val vm = MainViewModel()
        vm.testSpeedServerList()
        assertTrue(idleUntil(30_000) { vm.speedTestFinished.value == true })
        assertEquals(listOf(300, 460, 100), listOf(a, c, d).map { it.delay })
        assertTrue(b.delay in 0..99)
        // favoriteServers keeps input order, while allServers is sorted by delay ascending: b
        // (below 100), d 100, a 300, c 460, giving 2, 4, 1, 3.
        assertEquals(listOf(1L, 2L, 3L, 4L), WireServerState.favoriteServers.map { it.id })
        assertEquals(listOf(2L, 4L, 1L, 3L), WireServerState.allServers.map { it.id })
    }

    /**
     * Returns null if onServers was never called or was given null. The result is read after
     * initServerList returns, so the assertions need the callback to have run by then.
     */
    private fun fetch(): List<Long>? = runBlocking {
        var got: List<Long>? = null
        WireRepository.obtain().initServerList(app, object : ServerListCallback {
            override fun onServers(servers: List<WireServerAbout<ServerNames>>?) { got = servers?.map { it.id } }
            override fun onComplete() {}
        })
        got
    }

    @Test
    fun listIsReusedForTenMinutes() {
        val repo = WireRepository.obtain()
        assertEquals(listOf(101L, 102L, 103L), fetch())
        // Within ten minutes the held list is handed out without a fetch.
        WireServerState.recentServers = arrayListOf(server(7, null, 460))
        // A fetch 599 000 ms ago is within ten minutes, so the held one-server list comes back
        // unchanged.
        lastFetch.setLong(repo, System.currentTimeMillis() - 599_000)
        assertEquals(listOf(7L), fetch())
        // Ten minutes on, or with nothing held, the list is fetched again.
        lastFetch.setLong(repo, System.currentTimeMillis() - 600_000)
        assertEquals(listOf(101L, 102L, 103L), fetch())
        WireServerState.recentServers = ArrayList()
        assertEquals(listOf(101L, 102L, 103L), fetch())
        assertEquals(3, WireServerState.recentServers.size)
    }

    @Test
    fun firstServerIsStoredOnlyWhenNoneWasChosen() {
        // Nothing is stored at the start, so the default -1 comes back.
        assertEquals(-1L, store.decodeLong("key_server_nd_id", -1))
        fetch()
        assertEquals(101L, store.decodeLong("key_server_nd_id"))
        assertEquals("United States - New York", store.decodeString("key_server_nd_name"))
        assertEquals("US", store.decodeString("key_server_nd_cty_iso"))
        assertEquals("127.0.0.11", store.decodeString("key_server_nd_ip"))
        // Once a server has been chosen, a later fetch (with lastFetch zeroed so it really
        // fetches) leaves that choice in place.
        store.encode("key_server_nd_id", 103L)
        lastFetch.setLong(WireRepository.obtain(), 0)
        fetch()
        assertEquals(103L, store.decodeLong("key_server_nd_id"))
    }
}
