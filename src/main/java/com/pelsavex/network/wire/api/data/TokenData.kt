package com.pelsavex.network.wire.api.data

import java.io.Serializable
import unnamed.JsonKey

/**
 * desc : token的数据
 */
class TokenData<T> : Serializable {
    /**
     * Its message key matches FeedbackData's, but the status and data keys do not.
     */
    @JsonKey("backState")
    var status: Int = 0
        private set
    @JsonKey("exegesis")
    val message: String = ""
    @JsonKey("information")
    var data: T?= null
        private set
}
