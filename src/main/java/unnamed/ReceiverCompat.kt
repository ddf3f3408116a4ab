package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/**
 * ContextCompat.registerReceiver of androidx core 1.9+ (this build has core 1.6): the export flags
 * exist from Android 13 on; before that a dynamically registered receiver takes no flags.
 */
fun registerReceiverCompat(
    context: Context,
    receiver: BroadcastReceiver,
    filter: IntentFilter,
    flags: Int
): Intent? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        context.registerReceiver(receiver, filter, flags)
    } else {
        context.registerReceiver(receiver, filter)
    }
