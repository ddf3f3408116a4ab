/*
 * Gson model of app settings; blackCty and whiteList are required constructor arguments, while the
 * three integer settings default to 60, 0 and 20.
 */
package com.pelsavex.network.wire.api.data

import com.google.gson.annotations.SerializedName

data class WireAppConfig(
    //被限制访问的国家
    @SerializedName("weakenCommonwealth")
    var blackCty: String,
    //白名单
    @SerializedName("machineGrantMeter")
    var whiteList: String,
    //定时断开代理
    @SerializedName("autoUnlinkMinute")
    var autoDisconnectMinute: Int = 60,
    @SerializedName("localAgent")
    var proxyAllowType: Int = 0,
    @SerializedName("signFortifyTime")
    var refreshHomeNativeTime: Int = 20
)
