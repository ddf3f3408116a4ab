// Stand-in for Google Mobile Ads' native ad loader (com.google.android.gms.ads.AdLoader, NativeAdOptions,
// NativeAd.OnNativeAdLoadedListener): not served here. A load with a non-empty unit id succeeds with a
// placeholder NativeAd (the project's own unnamed.NativeAd) whose impression and clicks reach the AdListener.
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper

class AdLoader private constructor(
    private val adUnitId: String,
    private val nativeAdListener: OnNativeAdLoadedListener?,
    private val adListener: AdListener?
) {

    fun loadAd(request: AdRequest) {
        mainHandler.post {
            if (adUnitId.isEmpty()) {
                adListener?.onAdFailedToLoad(LoadAdError(LoadAdError.ERROR_CODE_INVALID_REQUEST, "Ad unit id is empty"))
                return@post
            }
            val nativeAd = NativeAd()
            nativeAd.setAsset("headline", "Sponsored")
            nativeAd.setAsset("body", adUnitId)
            nativeAd.setAsset("call_to_action", "Open")
            nativeAd.events.adListener = adListener
            nativeAdListener?.onNativeAdLoaded(nativeAd)
        }
    }

    class Builder(context: Context, private val adUnitId: String) {
        private var nativeAdListener: OnNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forNativeAd(listener: OnNativeAdLoadedListener) = apply { nativeAdListener = listener }

        fun withAdListener(listener: AdListener) = apply { adListener = listener }

        fun withNativeAdOptions(options: NativeAdOptions) = this

        fun build(): AdLoader = AdLoader(adUnitId, nativeAdListener, adListener)
    }

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}

fun interface OnNativeAdLoadedListener {
    fun onNativeAdLoaded(nativeAd: NativeAd)
}

class NativeAdOptions private constructor() {
    class Builder {
        fun build(): NativeAdOptions = NativeAdOptions()
    }
}
