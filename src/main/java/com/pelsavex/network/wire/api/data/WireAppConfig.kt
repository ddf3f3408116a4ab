package com.pelsavex.network.wire.api.data

import unnamed.JsonKey

/**
 * blackCty and whiteList have no defaults, so every instance must supply them.
 */
data class WireAppConfig(
    //被限制访问的国家
    @JsonKey("weakenCommonwealth")
    var blackCty: String,
    //白名单
    @JsonKey("machineGrantMeter")
    var whiteList: String,
    //定时断开代理
    @JsonKey("autoUnlinkMinute")
    var autoDisconnectMinute: Int = 60,
    @JsonKey("localAgent")
    var proxyAllowType: Int = 0,
    @JsonKey("signFortifyTime")
    var refreshHomeNativeTime: Int = 20
)
