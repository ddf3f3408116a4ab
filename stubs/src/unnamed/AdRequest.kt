// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads.AdRequest): not served here.
// A request carries nothing the stand-in loaders need; it is built and passed as the real one is.
package unnamed

class AdRequest private constructor() {

    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
