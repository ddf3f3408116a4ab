// Stand-in for Google Play services' advertising-id client (play-services-ads-identifier): no Play
// services here, so it answers as for a user who opted out of ad personalisation.
package com.google.android.gms.ads.identifier

import android.content.Context

object AdvertisingIdClient {
    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    /** The id Google gives when ad tracking is limited. */
    private const val LIMITED_ID = "00000000-0000-0000-0000-000000000000"

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info = Info(LIMITED_ID, true)
}
