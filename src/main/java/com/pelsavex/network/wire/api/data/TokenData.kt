/*
 * Gson envelope that maps backState, exegesis and information onto status, message and a nullable
 * generic payload, with setters private to the class.
 */
package com.pelsavex.network.wire.api.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * desc : token的数据
 */
class TokenData<T> : Serializable {
    @SerializedName("backState")
    var status: Int = 0
        private set
    @SerializedName("exegesis")
    val message: String = ""
    @SerializedName("information")
    var data: T?= null
        private set
}
