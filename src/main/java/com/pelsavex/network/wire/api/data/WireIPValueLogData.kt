/*
 * Gson envelope that reads dataInfo, state, responseCode and explanatoryNote; besides the integer
 * status it carries a separate string code, empty by default.
 */
package com.pelsavex.network.wire.api.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class WireIPValueLogData<T> : Serializable {
    @SerializedName("dataInfo")
    var data: T?= null
        private set
    @SerializedName("state")
    var status: Int = 0
        private set
    @SerializedName("responseCode")
    val code: String = ""
    @SerializedName("explanatoryNote")
    val message: String = ""
}
