// Stand-in for OpenVPN for Android (ics-openvpn) de.blinkt.openvpn.core.OpenVPNService. The real
// service runs the native OpenVPN process and the tunnel; this one makes no tunnel. Started, it takes
// the last connected profile, reports CONNECTED through VpnStatus
// (NOPROCESS when there is no profile), then reports this app's traffic counters each second as the
// connection's byte counts; stopped, it reports NOPROCESS.
package de.blinkt.openvpn.core

import android.app.Service
import android.content.Intent
import android.net.TrafficStats
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Process
import de.blinkt.openvpn.VpnProfile

class OpenVPNService : Service() {

    private val handler = Handler(Looper.getMainLooper())
    private var profile: VpnProfile? = null
    private var startRx = 0L
    private var startTx = 0L

    private val binder = object : IOpenVPNServiceInternal.Stub() {
        override fun stopVPN(replaceConnection: Boolean): Boolean = stopVpn()
    }

    private val byteCountTask = object : Runnable {
        override fun run() {
            VpnStatus.updateByteCount(uidBytes(true) - startRx, uidBytes(false) - startTx)
            handler.postDelayed(this, 1000L)
        }
    }

    override fun onCreate() {
        super.onCreate()
        running = this
    }

    override fun onBind(intent: Intent?): IBinder? =
        if (intent?.action == START_SERVICE) binder else null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val next = ProfileManager.getLastConnectedProfile(this)
        if (next == null) {
            VpnStatus.updateStateString("NOPROCESS", "No profile to connect", ConnectionStatus.LEVEL_NOTCONNECTED)
            stopSelf(startId)
            return START_NOT_STICKY
        }
        if (profile != null) stopConnection()
        profile = next
        ProfileManager.setConnectedVpnProfile(this, next)
        val server = next.mConnections.firstOrNull()?.mServerName.orEmpty()
        handler.post {
            if (profile !== next) return@post
            VpnStatus.updateStateString("CONNECTED", "SUCCESS,,$server", ConnectionStatus.LEVEL_CONNECTED)
            startRx = uidBytes(true)
            startTx = uidBytes(false)
            VpnStatus.updateByteCount(0, 0)
            handler.postDelayed(byteCountTask, 1000L)
        }
        return START_NOT_STICKY
    }

    private fun uidBytes(received: Boolean): Long {
        val uid = Process.myUid()
        val bytes = if (received) TrafficStats.getUidRxBytes(uid) else TrafficStats.getUidTxBytes(uid)
        return if (bytes == TrafficStats.UNSUPPORTED.toLong()) 0L else bytes
    }

    private fun stopConnection(): Boolean {
        handler.removeCallbacks(byteCountTask)
        val wasRunning = profile != null
        profile = null
        VpnStatus.updateStateString("NOPROCESS", "Stopped", ConnectionStatus.LEVEL_NOTCONNECTED)
        return wasRunning
    }

    private fun stopVpn(): Boolean {
        val stopped = stopConnection()
        stopSelf()
        return stopped
    }

    override fun onDestroy() {
        if (profile != null) stopConnection()
        if (running === this) running = null
        super.onDestroy()
    }

    companion object {
        const val START_SERVICE = "de.blinkt.openvpn.START_SERVICE"

        private var running: OpenVPNService? = null

        /** Stops the connection of the running service, for callers without its binder. */
        @JvmStatic
        fun stopRunningService() {
            running?.stopVpn()
        }
    }
}
