/*
 * Checks a cold start: the application object exists before any activity, and the main activity
 * then shows the welcome fragment with its view on screen.
 */
package com.pelsavex.network.wire

import com.pelsavex.network.wire.base.WireVpnApp
import com.pelsavex.network.wire.ui.fragment.WwWelcome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest : WireTestBase() {

    @Test
    fun appStartsAndShowsWelcome() {
        // The manifest's application class is created before any activity.
        assertTrue(WireVpnApp.instance is WireVpnApp)
        val activity = startMain().get()
        idle(300)
        val shown = activity.shownFragment()
        // An exact class match, so a subclass of WwWelcome would fail here.
        assertEquals(WwWelcome::class.java, shown?.javaClass)
        assertTrue(shown!!.requireView().isShown)
    }
}
