package com.pelsavex.network.wire.api.data

import java.io.Serializable
import unnamed.JsonKey

/**
 * Status, message and data are read from keys no other wrapper uses.
 */
class WireIpData<T> : Serializable {
    @JsonKey("turnBack")
    var status: Int = 0
        private set
    @JsonKey("explain")
    val message: String = ""
    @JsonKey("news")
    var data: T?= null
        private set
}
