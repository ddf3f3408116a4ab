/*
 * Gson envelope that reads state, exegesis and data; the payload stays null when the data key is
 * absent or null.
 */
package com.pelsavex.network.wire.api.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * desc : 服务器信息状态数据类
 */
class ServerInfoData<T> : Serializable {
    @SerializedName("state")
    var status: Int = 0
        private set
    @SerializedName("exegesis")
    val message: String = ""
    @SerializedName("data")
    var data: T?= null
        private set
}
