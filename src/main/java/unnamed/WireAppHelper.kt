/*
 * Registers itself for the stop action as soon as it is built and calls the listener on each
 * matching broadcast. release must be called once the listener is gone; after it, no more calls
 * arrive.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Hands the stop requests of the server notification's stop button to its listener (MainActivity)
 * until released.
 */
class WireAppHelper(context: Context, private val listener: Listener) : BroadcastReceiver() {

    interface Listener {
        fun onStopRequested()
    }

    private val appContext = context.applicationContext
    /**
     * True from the start because init registers; release clears it, so a second call skips
     * unregisterReceiver, which throws for a receiver that is no longer registered.
     */
    private var registered = true

    init {
        registerReceiverCompat(
            appContext,
            this,
            IntentFilter(NotificationConfig.ACTION_STOP_REQUEST),
            Context.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onReceive(context: Context, intent: Intent) {
        listener.onStopRequested()
    }

    fun release() {
        if (!registered) return
        registered = false
        appContext.unregisterReceiver(this)
    }
}
