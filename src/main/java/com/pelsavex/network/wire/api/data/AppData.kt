package com.pelsavex.network.wire.api.data

import java.io.Serializable
import unnamed.JsonKey

/**
 * Generic response wrapper whose fields are read-only outside this class.
 */
class AppData<T> : Serializable {
    @JsonKey("ship")
    var status: Int = 0
        private set
    @JsonKey("gloss")
    val message: String = ""
    @JsonKey("means")
    var data: T?= null
        private set
}
