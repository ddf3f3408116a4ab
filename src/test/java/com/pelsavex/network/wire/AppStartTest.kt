package com.pelsavex.network.wire

import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import com.pelsavex.network.wire.base.WireVpnApp
import com.pelsavex.network.wire.ui.MainActivity
import com.pelsavex.network.wire.ui.fragment.WwWelcome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun appStartsAndShowsWelcome() {
        ShadowChoreographer.setPaused(true)
        // The manifest's application class is created before any activity.
        assertTrue(WireVpnApp.instance is WireVpnApp)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val host = activity.supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().single()
        val shown = host.childFragmentManager.primaryNavigationFragment
        assertEquals(WwWelcome::class.java, shown?.javaClass)
        assertTrue(shown!!.requireView().isShown)
    }
}
