/*
 * Robolectric tests of the home screen's connect rules, driven through the HomeTestBase helpers
 * that open home, tap connect and advance the main looper. They cover the country allow and block
 * lists, the refusal of a second connect tap within ten seconds, the use of a stored connect file
 * when server info fails, and the stop when no token can be had. The tests share the MMKV stores,
 * WireVPNConfig.proxyState, the default Locale and TokenTool's static token, so each test sets
 * what it reads.
 */
package com.pelsavex.network.wire

import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import com.pelsavex.network.wire.api.util.ApiTool
import com.pelsavex.network.wire.api.util.TokenTool
import com.pelsavex.network.wire.config.WireVPNConfig
import com.pelsavex.network.wire.config.WireVPNConfig.ProxyState.*
import com.pelsavex.network.wire.ui.fragment.SFChoose
import com.tencent.mmkv.MMKV
import java.util.Locale
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class HomeRulesTest : HomeTestBase() {

    @Test
    fun regionCheck() {
        openHome()
        // The SIM's country becomes "ir", so a block list can match on either the SIM or the
        // locale.
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setNetworkCountryIso("ir")
        // Permission not yet given: a let-through connect asks for it, which the test refuses.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        // Writes both lists, taps connect and reports whether the VPN permission request was
        // started. The assertion ties the two outcomes together: either the request starts or the
        // R.string.j3 toast shows, never both and never neither.
        fun letThrough(white: String, black: String): Boolean {
            setting.encode("key_white_cty", white)
            setting.encode("key_black_cty", black)
            ShadowToast.reset()
            tapConnect()
            idle(1000)
            val asked = shadowOf(act).nextStartedActivityForResult != null
            assertEquals(!asked, ShadowToast.getTextOfLatestToast() == app.getString(R.string.j3))
            return asked
        }
        // Neither the locale's country nor "ir" is in "cn,kp", so the connect goes through.
        assertTrue(letThrough("NA", "cn,kp"))
        assertFalse(letThrough("NA", "cn,us"))      // the locale's country
        assertFalse(letThrough("NA", "cn,ir"))      // the SIM's country
        // A list entry equal to the device id lets the device through even though both of its
        // countries are blocked.
        assertTrue(letThrough("x," + ApiTool.userDevId, "us,ir"))
        // A locale with no region is no match for any list.
        val locale = Locale.getDefault()
        // The try/finally puts the old default locale back even when the assertion fails, so later
        // tests keep their region.
        Locale.setDefault(Locale.ENGLISH)
        try { assertTrue(letThrough("NA", "cn,kp")) } finally { Locale.setDefault(locale) }
        // Every connect above either hit the refused permission request or was blocked, so none
        // left OFF.
        assertEquals(OFF, WireVPNConfig.proxyState)
    }

    @Test
    fun repeatTapWithinTenSecondsIsRefused() {
        openHome()
        tapConnect()
        idle(1000)
        // The first tap starts connecting (ING), and the stop broadcast below brings the state
        // back to OFF.
        assertEquals(ING, WireVPNConfig.proxyState)
        app.sendBroadcast(Intent("wp_stop_vpn"))
        idle(1000)
        assertEquals(OFF, WireVPNConfig.proxyState)
        // Clearing the started services means serviceStarted() further down sees only the start
        // caused by the third tap.
        shadowOf(app).clearStartedServices()
        tapConnect()
        idle(100)
        assertEquals(app.getString(R.string.ui), homeToast())
        assertEquals(OFF, WireVPNConfig.proxyState)
        // Lets the 10 000 ms guard kept in the home fragment's connectStartTime lapse before
        // tapping again.
        waitOutGuard(home(), "connectStartTime", 10_000)
        idle(500) // past the button's debounce
        tapConnect()
        idle(100)
        assertEquals(ING, WireVPNConfig.proxyState)
        assertTrue(serviceStarted())
    }

    /**
     * Node 999 makes the server-info lookup fail, so the connect has to fall back on the stored
     * file and its proxy type.
     */
    private fun storeConnectFileFor999() {
        conn.encode("key_server_nd_id", 999L) // a node the server doesn't know
        conn.encode("key_connect_file", "client\nremote 127.0.0.99 1194\n")
        conn.encode("key_connect_proxy_type_from_server", 1)
    }

    @Test
    fun storedConnectFileWhenServerInfoFails() {
        openHome()
        storeConnectFileFor999()
        tapConnect()
        assertTrue(serviceStarted())
        // The server address is read from the stored file's "remote" line.
        assertEquals("127.0.0.99", conn.decodeString("key_server_ip"))
    }

    @Test
    fun tokenErrorStopsWithoutStoredFile() {
        openHome()
        storeConnectFileFor999()
        // No token to be had: the held one dropped, and the app's clock 1 day off for the server.
        TokenTool::class.java.getDeclaredField("wireToken").apply { isAccessible = true }.set(null, null)
        MMKV.defaultMMKV().encode("key_difference_time", 86_400_000L)
        tapConnect()
        // Without a token the app sends the user to the server chooser and starts no service.
        assertTrue(idleUntil(5000) { act.shownFragment() is SFChoose })
        assertFalse(serviceStarted(100))
        assertEquals(OFF, WireVPNConfig.proxyState)
        // Resets the stored clock difference so that tests run afterwards see no offset.
        MMKV.defaultMMKV().encode("key_difference_time", 0L)
    }
}
