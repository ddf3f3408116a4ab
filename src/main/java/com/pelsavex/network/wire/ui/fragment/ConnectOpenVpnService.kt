/*
 * Imports an OpenVPN configuration, then starts the service through the home screen's result
 * launcher; any failure sends the user back to the choose page.
 */
package com.pelsavex.network.wire.ui.fragment

import android.content.Intent
import com.pelsavex.network.wire.base.WireVpnApp
import de.blinkt.openvpn.core.OpenVPNService
import unnamed.ActivityLauncher
import unnamed.VpnConfigImporter

internal fun connectOpenVpnService(connectFile: String, home: WireHome) {
    try {
        // If the import throws, no start intent is built or launched.
        VpnConfigImporter.importConfig(WireVpnApp.instance, connectFile)

        val intent = Intent(WireVpnApp.instance, OpenVPNService::class.java)
        intent.action = OpenVPNService.START_SERVICE

        ActivityLauncher.startForResult(
            intent,
            WireHome.getVpnResultLauncherFor(home),
            1
        )

    } catch (e: Exception) {
        e.printStackTrace()
        // Also catches exceptions thrown by the launcher call.
        WireHome.openChoosePageFor(home)
    }
}
