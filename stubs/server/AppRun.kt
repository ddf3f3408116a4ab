// Start harness (not a test): starts the API stand-in server, then the app's manifest application and
// launcher activity under Robolectric, runs it for `run.seconds` (default 20), and prints each screen
// that comes up, saving a PNG of each under target/screens/ (or `screens.dir`).
//   mvn -B test -Dtest=AppRun -Drun.seconds=20 -Dsurefire.failIfNoSpecifiedTests=false
package stubs.server

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import androidx.core.view.drawToBitmap
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.pelsavex.network.wire.ui.MainActivity
import de.blinkt.openvpn.core.OpenVPNService
import java.io.File
import java.net.BindException
import java.time.Duration
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {

    companion object {
        lateinit var server: ApiServer

        /** Runs before the application is created, so its first calls already reach the server. */
        @BeforeClass @JvmStatic
        fun startServer() {
            server = try { ApiServer(18080).start() } catch (e: BindException) { ApiServer(0).start() }
            println("API server at ${server.url}")
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    @Test
    fun run() {
        val seconds = System.getProperty("run.seconds", "20").toLong()
        val dir = File(System.getProperty("screens.dir", "target/screens")).apply { mkdirs() }
        ShadowChoreographer.setPaused(true)
        // Robolectric binds services only to what it is told: hand WireHome's bindService the VPN service's binder.
        val vpnIntent = Intent(RuntimeEnvironment.getApplication(), OpenVPNService::class.java).setAction(OpenVPNService.START_SERVICE)
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(vpnIntent.component,
            Robolectric.buildService(OpenVPNService::class.java, vpnIntent).create().get().onBind(vpnIntent))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().single()
        var current: Fragment? = null
        var shownAt = 0L
        var saved = true
        val stepMs = 100L
        for (t in 0..seconds * 1000 step stepMs) {
            val shown = host.childFragmentManager.primaryNavigationFragment
            if (shown != null && shown !== current) {
                current = shown
                shownAt = t
                saved = false
                val dest = host.navController.currentDestination?.let { activity.resources.getResourceEntryName(it.id) }
                println("%6.1fs screen %s (destination %s)".format(t / 1000.0, shown.javaClass.simpleName, dest))
            }
            // A screen is shot once it has been up for a second (or when the run ends), so its data has come in.
            if (!saved && (t - shownAt >= 1000 || t + stepMs > seconds * 1000)) {
                val file = File(dir, "%03d-%s.png".format(t / 100, current!!.javaClass.simpleName))
                file.outputStream().use { activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("        saved $file")
                saved = true
            }
            // Real time passes too, so the app's network calls on background threads can answer.
            Thread.sleep(stepMs)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        }
        println("server kept: ${server.tokens.size} token(s), ${server.logs.size} log(s) " +
            "${server.logs.map { it["doName"] }}, ${server.ipValueLogs.size} IP-value log(s), ${server.feedback.size} feedback")
        activity.finish()
    }
}
