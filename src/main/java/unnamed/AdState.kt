/*
 * Holds mutable settings and status for one ad slot: enable flags, unit, placement and network
 * identifiers, position and cache position, and text labels. Each field starts at an empty, false,
 * zero or NULL default until a caller assigns it.
 */
package unnamed

import com.pelsavex.network.wire.admob.base.AdsConfig

open class AdState {

    var cacheExpiryMillis: Long = 0
    var preloadEnabled: Boolean = false
    var fullscreenEnabled: Boolean = false
    var nativeEnabled: Boolean = false

    var rewardedLoaded: Boolean = false
    var bannerVisible: Boolean = false

    var adUnitId: String = ""

    var adPosition: AdsConfig.AdPosition = AdsConfig.AdPosition.NULL

    var cachePosition: AdsConfig.AdCachePosition = AdsConfig.AdCachePosition.NULL

    var adType = AdsConfig.AdType.NULL

    /**
     * Computed once at construction from the NULL type, so assigning adType later leaves this
     * string unchanged.
     */
    var adTypeName = adType.value.toString()

    var adTag: String = ""
    var cacheVersion: String = "0"
    var prefix: String = ""
    var networkName: String = ""
    var placementId: String = ""
    var tagLabel: String = ""
    var debugInfo: String = ""

    /**
     * The base version throws NullPointerException on every call, so subclasses have to override
     * it.
     */
    open fun describe(): String {
        throw NullPointerException()
    }
}
