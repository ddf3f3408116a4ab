// Stand-in for the Google Mobile Ads SDK's event plumbing of a native ad (not served here): the loader hands
// each placeholder NativeAd its AdListener; the first impression reports onAdImpression, then a paid event of
// zero value; a click reports onAdClicked.
package unnamed

class NativeAdEvents {
    @Volatile @JvmField var adListener: AdListener? = null
    @Volatile @JvmField var paidListener: OnPaidEventListener? = null
    private var impressionRecorded = false

    /** Called when the ad is put on screen; only the first call counts. */
    fun recordImpression() {
        synchronized(this) {
            if (impressionRecorded) return
            impressionRecorded = true
        }
        adListener?.onAdImpression()
        paidListener?.onPaidEvent(AdValue.zero())
    }

    fun performClick() {
        adListener?.onAdClicked()
    }
}
