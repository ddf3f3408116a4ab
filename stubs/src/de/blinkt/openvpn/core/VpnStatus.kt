// Stand-in for OpenVPN for Android (ics-openvpn) de.blinkt.openvpn.core.VpnStatus: keeps the last
// state and byte counts and the state and byte-count listeners, and tells them of each change.
package de.blinkt.openvpn.core

import android.content.Intent

object VpnStatus {

    interface StateListener {
        fun updateState(
            state: String?,
            logmessage: String?,
            localizedResId: Int,
            level: ConnectionStatus?,
            intent: Intent?
        )

        fun setConnectedVPN(uuid: String?)
    }

    interface ByteCountListener {
        fun updateByteCount(inBytes: Long, outBytes: Long, diffIn: Long, diffOut: Long)
    }

    private val stateListeners = ArrayList<StateListener>()
    private val byteCountListeners = ArrayList<ByteCountListener>()

    private var lastState = "NOPROCESS"
    private var lastStateMessage = ""
    private var lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED
    // in, out, diffIn, diffOut
    private val lastByteCount = LongArray(4)

    /** A new listener is told the current state at once. */
    @JvmStatic
    @Synchronized
    fun addStateListener(listener: StateListener) {
        if (listener in stateListeners) return
        stateListeners.add(listener)
        listener.updateState(lastState, lastStateMessage, 0, lastLevel, null)
    }

    @JvmStatic
    @Synchronized
    fun removeStateListener(listener: StateListener) {
        stateListeners.remove(listener)
    }

    /** A new listener is told the last byte counts at once. */
    @JvmStatic
    @Synchronized
    fun addByteCountListener(listener: ByteCountListener) {
        if (listener in byteCountListeners) return
        byteCountListeners.add(listener)
        listener.updateByteCount(lastByteCount[0], lastByteCount[1], lastByteCount[2], lastByteCount[3])
    }

    @JvmStatic
    @Synchronized
    fun removeByteCountListener(listener: ByteCountListener) {
        byteCountListeners.remove(listener)
    }

    @JvmStatic
    @Synchronized
    fun updateStateString(state: String, message: String, level: ConnectionStatus) {
        lastState = state
        lastStateMessage = message
        lastLevel = level
        // A copy, so a listener may remove itself while being told.
        ArrayList(stateListeners).forEach { it.updateState(state, message, 0, level, null) }
    }

    /** Totals since the connection began; the differences are against the previous report. */
    @JvmStatic
    @Synchronized
    fun updateByteCount(inBytes: Long, outBytes: Long) {
        val diffIn = inBytes - lastByteCount[0]
        val diffOut = outBytes - lastByteCount[1]
        lastByteCount[0] = inBytes
        lastByteCount[1] = outBytes
        lastByteCount[2] = diffIn
        lastByteCount[3] = diffOut
        ArrayList(byteCountListeners).forEach { it.updateByteCount(inBytes, outBytes, diffIn, diffOut) }
    }
}
