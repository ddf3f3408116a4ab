/*
 * Callback that receives a geo-IP lookup result, whose data argument may be null.
 */
package unnamed

import com.pelsavex.network.wire.api.data.SGeoIpData

interface GeoIpCallback {
    fun onSuccess(data: SGeoIpData?)
}
