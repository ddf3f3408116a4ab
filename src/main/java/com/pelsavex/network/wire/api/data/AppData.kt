/*
 * Gson envelope that maps the JSON keys ship, gloss and means onto a status code, message and
 * generic payload.
 */
package com.pelsavex.network.wire.api.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AppData<T> : Serializable {
    @SerializedName("ship")
    var status: Int = 0
        private set
    @SerializedName("gloss")
    val message: String = ""
    @SerializedName("means")
    var data: T?= null
        private set
}
