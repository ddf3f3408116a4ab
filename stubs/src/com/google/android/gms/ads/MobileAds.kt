// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads.MobileAds): not served here.
// initialize marks the SDK ready and tells the listener; the app volume is kept.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    @Volatile
    var isInitialized: Boolean = false
        private set

    @Volatile
    var volume: Float = 1f
        private set

    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener?) {
        isInitialized = true
        listener?.onInitializationComplete(InitializationStatus(emptyMap()))
    }

    @JvmStatic
    fun setAppVolume(volume: Float) {
        this.volume = volume
    }
}
