/*
 * Generic Gson envelope that maps returnStatus, exegesis and detail to status, message and
 * payload, with setters private to the class.
 */
package com.pelsavex.network.wire.api.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class FeedbackData<T> : Serializable {
    @SerializedName("returnStatus")
    var status: Int = 0
        private set
    @SerializedName("exegesis")
    val message: String = ""
    @SerializedName("detail")
    var data: T?= null
        private set
}
