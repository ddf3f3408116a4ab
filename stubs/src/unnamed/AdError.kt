// Stand-in for Google Mobile Ads' AdError and LoadAdError (com.google.android.gms.ads).
package unnamed

open class AdError(val code: Int, val message: String, val domain: String) {
    override fun toString(): String = "AdError(code=$code, message=$message, domain=$domain)"
}

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain) {
    companion object {
        const val ERROR_CODE_INVALID_REQUEST = 1
        const val SDK_DOMAIN = "com.google.android.gms.ads"
    }
}
