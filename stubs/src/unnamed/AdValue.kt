// Stand-in for Google Mobile Ads' AdValue (com.google.android.gms.ads.AdValue): the value of one paid event.
package unnamed

class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long) {

    companion object {
        /** The stand-in's ads earn nothing: every paid event reports this value (precision 0: unknown). */
        @JvmStatic
        fun zero(): AdValue = AdValue(0, "USD", 0L)
    }
}

/** Stand-in for com.google.android.gms.ads.OnPaidEventListener. */
fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}
