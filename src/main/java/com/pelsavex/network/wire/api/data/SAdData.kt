/*
 * Gson envelope that reads ship, annotate and detail into status, message and an optional payload
 * of type T.
 */
package com.pelsavex.network.wire.api.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SAdData<T> : Serializable {
    @SerializedName("ship")
    var status: Int = 0
        private set
    @SerializedName("annotate")
    val message: String = ""
    @SerializedName("detail")
    var data: T?= null
        private set
}
