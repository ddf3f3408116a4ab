package com.pelsavex.network.wire.api.data

import java.io.Serializable
import unnamed.JsonKey

/**
 * Shares the status key with AppData, while its message and data keys differ.
 */
class SAdData<T> : Serializable {
    @JsonKey("ship")
    var status: Int = 0
        private set
    @JsonKey("annotate")
    val message: String = ""
    @JsonKey("detail")
    var data: T?= null
        private set
}
