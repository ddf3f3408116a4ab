// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads.MobileAds): not served here.
// initialize tells the listener at once; the ads stand-ins play no sound, so the app volume is not kept.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener?) {
        listener?.onInitializationComplete(InitializationStatus())
    }

    @JvmStatic
    fun setAppVolume(volume: Float) {}
}
