package com.pelsavex.network.wire.api.data

import java.io.Serializable
import unnamed.JsonKey

class WireIPValueLogData<T> : Serializable {
    @JsonKey("dataInfo")
    var data: T?= null
        private set
    @JsonKey("state")
    var status: Int = 0
        private set
    /**
     * Unlike the other wrappers, this one also carries a string response code.
     */
    @JsonKey("responseCode")
    val code: String = ""
    @JsonKey("explanatoryNote")
    val message: String = ""
}
