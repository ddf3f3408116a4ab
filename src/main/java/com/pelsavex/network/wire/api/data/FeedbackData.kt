package com.pelsavex.network.wire.api.data

import java.io.Serializable
import unnamed.JsonKey

/**
 * Same fields as AppData, but its data key matches SAdData's.
 */
class FeedbackData<T> : Serializable {
    @JsonKey("returnStatus")
    var status: Int = 0
        private set
    @JsonKey("exegesis")
    val message: String = ""
    @JsonKey("detail")
    var data: T?= null
        private set
}
