package unnamed

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

object AdIdHelper {
    /** The Google advertising id; must not be called on the main thread. */
    fun getGoogleAdId(context: Context): String = AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
}
