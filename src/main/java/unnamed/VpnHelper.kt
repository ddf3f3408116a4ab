/*
 * One process-wide instance comes from getInstance, and initialize wires it to its two broadcasts
 * and to OpenVPN's byte counts. All clock work runs on a main-looper Handler: startClock resets
 * the start mark and schedules tick, and tick posts itself again every second until stopClock or
 * the time limit removes it. Results go into WireServerState, not back to a caller.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.tencent.mmkv.MMKV
import de.blinkt.openvpn.core.VpnStatus
import java.util.Locale

/**
 * The connected-time clock. Started by "update_connect_info_broadcast" (sent on CONNECTED), it keeps
 * WireServerState's elapsed time and HH:mm:ss end time, sends "key_connect_time_broadcast" each
 * second, and sends "wp_stop_vpn" once the connection has lasted the stored "key_disconnect_time"
 * minutes (none stored or 0: no limit). "connect_stop" stops it. It also keeps the total bytes and
 * speed text from OpenVPN's byte counts.
 */
class VpnHelper private constructor(context: Context) : BroadcastReceiver(), VpnStatus.ByteCountListener {

    /**
     * Application context, so the singleton never holds an Activity.
     */
    private val appContext = context.applicationContext
    private val handler = Handler(Looper.getMainLooper())
    private var initialized = false
    /**
     * An elapsedRealtime mark, which keeps counting through deep sleep and ignores wall-clock
     * changes.
     */
    private var connectedAt = 0L
    private var lastByteCountAt = 0L

    private val tick = object : Runnable {
        override fun run() {
            val elapsed = SystemClock.elapsedRealtime() - connectedAt
            WireServerState.elapsedTime = elapsed
            WireServerState.endTime = formatTime(elapsed)
            appContext.sendBroadcast(Intent("key_connect_time_broadcast"))
            // Read on every tick, so a limit changed mid-connection counts within a second; e.g.
            // 30 minutes ends the clock once elapsed reaches 1,800,000 ms.
            val limitMinutes = MMKV.mmkvWithID("wp_proxy_setting").decodeInt("key_disconnect_time", 0)
            if (limitMinutes > 0 && elapsed >= limitMinutes * 60_000L) {
                stopClock()
                appContext.sendBroadcast(Intent("wp_stop_vpn"))
            } else {
                handler.postDelayed(this, 1000L)
            }
        }
    }

    @Synchronized
    fun initialize(context: Context) {
        // With the flag and @Synchronized, repeated calls never register the receiver or the byte
        // listener twice.
        if (initialized) return
        initialized = true
        val filter = IntentFilter().apply {
            addAction("update_connect_info_broadcast")
            addAction("connect_stop")
        }
        registerReceiverCompat(appContext, this, filter, Context.RECEIVER_NOT_EXPORTED)
        // Posted, so the listener is added on the main thread after initialize returns.
        handler.post { VpnStatus.addByteCountListener(this) }
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "update_connect_info_broadcast" -> startClock()
            "connect_stop" -> stopClock()
        }
    }

    private fun startClock() {
        // A repeated start broadcast restarts the loop instead of running a second one-second loop
        // beside it.
        handler.removeCallbacks(tick)
        connectedAt = SystemClock.elapsedRealtime()
        WireServerState.elapsedTime = 0
        WireServerState.endTime = formatTime(0)
        handler.postDelayed(tick, 1000L)
    }

    private fun stopClock() {
        handler.removeCallbacks(tick)
        WireServerState.speedText = ""
    }

    override fun updateByteCount(inBytes: Long, outBytes: Long, diffIn: Long, diffOut: Long) {
        val now = SystemClock.elapsedRealtime()
        // Seconds since the previous count, at least 1: a 500 ms gap with diffIn 2048 gives 2048 /
        // 1 = 2048, shown as "2.00 KB/s".
        val seconds = ((now - lastByteCountAt) / 1000.0).coerceAtLeast(1.0)
        lastByteCountAt = now
        WireServerState.totalBytes = inBytes + outBytes
        WireServerState.speedText =
            "↓ ${formatBytes((diffIn / seconds).toLong())}/s  ↑ ${formatBytes((diffOut / seconds).toLong())}/s"
    }

    private fun formatTime(millis: Long): String {
        // e.g. 3,725,000 ms gives 3725 s and "01:02:05"; the hour field is not capped at 24.
        val total = millis / 1000
        return String.format(Locale.US, "%02d:%02d:%02d", total / 3600, total / 60 % 60, total % 60)
    }

    companion object {
        @Volatile
        private var instance: VpnHelper? = null

        fun getInstance(context: Context): VpnHelper =
            instance ?: synchronized(this) { instance ?: VpnHelper(context).also { instance = it } }
    }
}
