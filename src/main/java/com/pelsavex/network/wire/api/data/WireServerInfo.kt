/*
 * Gson-mapped server entry: an integer proxy type plus client, server id and usage strings, under
 * renamed keys.
 */
package com.pelsavex.network.wire.api.data

import com.google.gson.annotations.SerializedName

data class WireServerInfo(
    @field:SerializedName("settlement") var proxyType: Int,
    @field:SerializedName("connectionParam") var clientInfo: String?,
    @field:SerializedName("hardwareNum") var serverId: String?,
    @field:SerializedName("netAge") var netUsageRate: String?
)
