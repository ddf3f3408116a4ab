// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads.AdListener): the callbacks of a
// native ad load. Like the real class every callback does nothing unless overridden.
package unnamed

abstract class AdListener {
    open fun onAdClicked() {}
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
    open fun onAdImpression() {}
}
