// Stand-in for Google Mobile Ads' AdError and LoadAdError (com.google.android.gms.ads).
package unnamed

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message) {
    companion object {
        const val ERROR_CODE_INVALID_REQUEST = 1
    }
}
