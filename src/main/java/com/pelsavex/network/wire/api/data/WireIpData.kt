/*
 * Gson envelope that maps turnBack, explain and news onto status, message and a nullable payload
 * of type T.
 */
package com.pelsavex.network.wire.api.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class WireIpData<T> : Serializable {
    @SerializedName("turnBack")
    var status: Int = 0
        private set
    @SerializedName("explain")
    val message: String = ""
    @SerializedName("news")
    var data: T?= null
        private set
}
