package com.pelsavex.network.wire.api.data

import java.io.Serializable
import unnamed.JsonKey

/**
 * desc : 服务器列表数据类
 */
class ServerListData<T> : Serializable {
    /**
     * Shares status and data keys with AppData, and only the message key differs.
     */
    @JsonKey("ship")
    var status: Int = 0
        private set
    @JsonKey("notes")
    val message: String = ""
    @JsonKey("means")
    var data: T?= null
        private set
}
