// Stand-in for Google Mobile Ads' interstitials (com.google.android.gms.ads.interstitial.InterstitialAd,
// InterstitialAdLoadCallback, com.google.android.gms.ads.FullScreenContentCallback): not served here.
// A load with a non-empty unit id succeeds with a placeholder ad; show reports shown, impression (with a paid
// event of zero value) and dismissed, in that order. Callbacks arrive on the main thread, as with the real SDK.
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class InterstitialAd private constructor() {

    private var contentCallback: FullScreenContentCallback? = null
    private var paidListener: OnPaidEventListener? = null

    fun setFullScreenContentCallback(callback: FullScreenContentCallback?) {
        contentCallback = callback
    }

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
        paidListener = listener
    }

    fun show(activity: Activity) {
        mainHandler.post {
            contentCallback?.onAdShowedFullScreenContent()
            contentCallback?.onAdImpression()
            paidListener?.onPaidEvent(AdValue.zero())
            contentCallback?.onAdDismissedFullScreenContent()
        }
    }

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())

        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            mainHandler.post {
                if (adUnitId.isEmpty()) {
                    callback.onAdFailedToLoad(LoadAdError(LoadAdError.ERROR_CODE_INVALID_REQUEST, "Ad unit id is empty"))
                } else {
                    callback.onAdLoaded(InterstitialAd())
                }
            }
        }
    }
}

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: InterstitialAd) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdImpression() {}
    open fun onAdShowedFullScreenContent() {}
}
