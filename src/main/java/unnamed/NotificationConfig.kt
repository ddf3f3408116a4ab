package unnamed

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.pelsavex.network.wire.R

/** The chosen server's notification, replaced on every state change. */
const val WIRE_NOTIFICATION_ID = 1001

/** The app notification, shown while not connected. */
const val ACTIVITY_NOTIFICATION_ID = 1002

object NotificationConfig {
    const val CHANNEL_ID = "wire_vpn_channel"

    /** Sent by the notification's stop button; WireAppHelper hands it to its listener. */
    const val ACTION_STOP_REQUEST = "wire_stop_request"
}

private fun baseNotification(context: Context): NotificationCompat.Builder {
    val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
    val contentIntent = launch?.let {
        PendingIntent.getActivity(
            context, 0, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
    return NotificationCompat.Builder(context, NotificationConfig.CHANNEL_ID)
        .setSmallIcon(android.R.drawable.ic_lock_lock)
        .setContentTitle(context.applicationInfo.loadLabel(context.packageManager))
        .setContentIntent(contentIntent)
        .setOnlyAlertOnce(true)
        .setPriority(NotificationCompat.PRIORITY_MIN)
}

/** Names the chosen server (city); its stop button asks the app to stop. */
fun getWireActivityNotification(context: Context, city: String): Notification {
    val stop = PendingIntent.getBroadcast(
        context, 0,
        Intent(NotificationConfig.ACTION_STOP_REQUEST).setPackage(context.packageName),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
    return baseNotification(context)
        .setContentText(city)
        .setOngoing(true)
        .addAction(0, context.getString(R.string.wire_stop), stop)
        .build()
}

/** The app's name and icon, opening the app when tapped. */
fun getActivityNotificationAppInfo(context: Context): Notification =
    baseNotification(context).setAutoCancel(true).build()
