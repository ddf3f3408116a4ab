package com.pelsavex.network.wire.api.data

import java.io.Serializable
import unnamed.JsonKey

/**
 * desc : 服务器信息状态数据类
 */
class ServerInfoData<T> : Serializable {
    /**
     * Its message key matches FeedbackData's, and data uses the plain key data.
     */
    @JsonKey("state")
    var status: Int = 0
        private set
    @JsonKey("exegesis")
    val message: String = ""
    @JsonKey("data")
    var data: T?= null
        private set
}
