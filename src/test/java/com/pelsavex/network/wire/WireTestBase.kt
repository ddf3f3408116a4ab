package com.pelsavex.network.wire

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.pelsavex.network.wire.admob.guanli.AdManager
import com.pelsavex.network.wire.admob.guanli.InterstitialManager
import com.pelsavex.network.wire.api.util.TokenTool
import com.pelsavex.network.wire.ui.MainActivity
import de.blinkt.openvpn.core.OpenVPNService
import java.time.Duration
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import stubs.server.ApiServer
import unnamed.appScope

/**
 * Shared set-up: the API stand-in server on a free loopback port, started before the application, and
 * the app's main activity as Android starts it.
 */
abstract class WireTestBase {

    companion object {
        lateinit var server: ApiServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = ApiServer(0).start()
            // Static state outlives a test class: a token from an earlier class's server is unknown to this one.
            TokenTool::class.java.getDeclaredField("wireToken").apply { isAccessible = true }.set(null, null)
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun pauseAnimations() {
        // Lottie and Shimmer animate forever: time moves only through idle().
        ShadowChoreographer.setPaused(true)
    }

    /** Lets the main looper run [ms] of app time, in steps that leave real time for background calls. */
    fun idle(ms: Long, step: Long = 100) {
        var left = ms
        while (left > 0) {
            val d = minOf(step, left)
            Thread.sleep(d / 4 + 1)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(d))
            left -= d
        }
    }

    /** Waits up to [ms] of app time until [done] holds. */
    fun idleUntil(ms: Long = 10_000, done: () -> Boolean): Boolean {
        var waited = 0L
        while (!done() && waited < ms) {
            idle(100); waited += 100
        }
        return done()
    }

    /**
     * Waits up to [realMs] of real time for background work until [done] holds, moving the app's clock only
     * 1 ms per 20 ms (at most 1.5 s in all), so the app's own timers hardly run meanwhile.
     */
    fun settle(realMs: Long = 30_000, done: () -> Boolean): Boolean {
        var left = realMs
        while (!done() && left > 0) {
            Thread.sleep(20); left -= 20
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        }
        return done()
    }

    /**
     * The app's repeat guards (the ad managers' 1 s load guard, the 500 ms interstitial show guard, home's 10 s
     * connect guard) read the wall clock, which idle() barely moves: waits until the time [owner] keeps in its
     * field [field] is [ms] old, as the guard itself reckons it.
     */
    fun waitOutGuard(owner: Any, field: String, ms: Long) {
        val since = owner.javaClass.getDeclaredField(field).apply { isAccessible = true }.getLong(owner)
        while (System.currentTimeMillis() - since < ms) Thread.sleep(10)
    }

    /** Waits until neither ad manager would drop a load as a repeat of its last one. */
    fun waitOutLoadGuards() {
        waitOutGuard(AdManager.getInstance(), "lastLoadTime", 1000)
        waitOutGuard(InterstitialManager.instance, "lastLoadTime", 1000)
    }

    /** Robolectric binds services only to what it is told: hand bindService the VPN service's binder. */
    fun bindVpnService() {
        val intent = Intent(app, OpenVPNService::class.java).setAction(OpenVPNService.START_SERVICE)
        shadowOf(app).setComponentNameAndServiceForBindService(
            intent.component,
            Robolectric.buildService(OpenVPNService::class.java, intent).create().get().onBind(intent)
        )
    }

    private val started = ArrayList<ActivityController<MainActivity>>()

    /** Activities outlive a test in the shared sandbox and would still answer app-wide events (ads...): end them. */
    @After
    fun finishActivities() {
        started.forEach { runCatching { it.pause().stop().destroy() } }
        // The app's background calls (event logs...) finish on this test's application, not on a torn-down one.
        runBlocking { withTimeoutOrNull(10_000) { appScope.coroutineContext.job.children.forEach { it.join() } } }
    }

    fun startMain(): ActivityController<MainActivity> {
        bindVpnService()
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { started.add(it) }
    }

    fun MainActivity.navController(): NavController =
        supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().single().navController

    fun MainActivity.shownFragment(): Fragment? =
        supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().single()
            .childFragmentManager.primaryNavigationFragment
}
