// Stand-in for OpenVPN for Android (ics-openvpn) de.blinkt.openvpn.core.StatusListener: the
// application registers it once at start; it writes each OpenVPN state to the log.
package de.blinkt.openvpn.core

import android.content.Context
import android.content.Intent
import android.util.Log

class StatusListener : VpnStatus.StateListener {

    fun init(@Suppress("UNUSED_PARAMETER") context: Context) {
        VpnStatus.addStateListener(this)
    }

    override fun updateState(
        state: String?,
        logmessage: String?,
        localizedResId: Int,
        level: ConnectionStatus?,
        intent: Intent?
    ) {
        Log.i("OpenVPN", "$state $level ${logmessage.orEmpty()}")
    }

    override fun setConnectedVPN(uuid: String?) {}
}
