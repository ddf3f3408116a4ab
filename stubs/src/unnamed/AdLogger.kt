// Stand-in for the Google Mobile Ads SDK's internal logger: writes to android.util.Log under the "Ads" tag.
package unnamed

import android.util.Log

object AdLogger {
    private const val TAG = "Ads"

    @JvmStatic
    fun info(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun error(message: String, throwable: Throwable?) {
        Log.e(TAG, message, throwable)
    }
}
