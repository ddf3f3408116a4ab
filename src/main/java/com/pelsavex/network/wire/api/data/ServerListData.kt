/*
 * Gson envelope with the keys ship, notes and means; status stays 0 and message stays empty when
 * those keys are missing.
 */
package com.pelsavex.network.wire.api.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * desc : 服务器列表数据类
 */
class ServerListData<T> : Serializable {
    @SerializedName("ship")
    var status: Int = 0
        private set
    @SerializedName("notes")
    val message: String = ""
    @SerializedName("means")
    var data: T?= null
        private set
}
