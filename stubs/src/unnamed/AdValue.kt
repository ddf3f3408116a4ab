// Stand-in for Google Mobile Ads' AdValue (com.google.android.gms.ads.AdValue): the value of one paid event.
package unnamed

class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long) {

    object PrecisionType {
        const val UNKNOWN = 0
        const val ESTIMATED = 1
        const val PUBLISHER_PROVIDED = 2
        const val PRECISE = 3
    }

    companion object {
        /** The stand-in's ads earn nothing: every paid event reports this value. */
        @JvmStatic
        fun zero(): AdValue = AdValue(PrecisionType.UNKNOWN, "USD", 0L)
    }
}

/** Stand-in for com.google.android.gms.ads.OnPaidEventListener. */
fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}
