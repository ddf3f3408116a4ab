// Stand-in for internals of Google Analytics for Firebase (com.google.android.gms.measurement.internal: the
// measurement service connection, its client, context and loggers), named by unnamed/EventDispatchTask.java:
// not served here.
package unnamed

import android.util.Log
import com.google.android.gms.measurement.internal.zzaw
import com.google.android.gms.measurement.internal.zzq

/**
 * The app's connection to the measurement service: events go to the bound [MeasurementClient] until the
 * connection is released.
 */
class MeasurementService(@JvmField val context: MeasurementContext, client: MeasurementClient?) {
    @Volatile
    private var client: MeasurementClient? = client

    fun sendEvent(client: MeasurementClient, event: zzaw?, appInfo: zzq) {
        client.send(event, appInfo)
    }

    companion object {
        /**
         * The bound client, or null once the connection is released.
         */
        @JvmStatic
        fun getService(service: MeasurementService): MeasurementClient? = service.client

        @JvmStatic
        fun releaseConnection(service: MeasurementService) {
            service.client = null
        }
    }
}

/**
 * The bound measurement service. A null event sends only the app info.
 */
interface MeasurementClient {
    fun send(event: zzaw?, appInfo: zzq)
}

class MeasurementContext(val logger: MeasurementLogger)

class MeasurementLogger(tag: String) {
    val warningLogger = WarningLogger(tag)
}

class WarningLogger(private val tag: String) {
    fun warn(message: String) {
        Log.w(tag, message)
    }
}
