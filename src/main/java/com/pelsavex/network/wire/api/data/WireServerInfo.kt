package com.pelsavex.network.wire.api.data

import unnamed.FieldKey

/**
 * None of these parameters has a default, so all must be passed. Only proxyType cannot be null.
 */
data class WireServerInfo(
    @field:FieldKey("settlement") var proxyType: Int,
    @field:FieldKey("connectionParam") var clientInfo: String?,
    @field:FieldKey("hardwareNum") var serverId: String?,
    @field:FieldKey("netAge") var netUsageRate: String?
)
