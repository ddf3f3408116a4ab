package com.pelsavex.network.wire.api.data

/**
 * desc : 查询ip情况数据
 */

data class SGeoIpData (
    var ip: String? = null,
    var city: String? = null,
    var region: String? = null,
    var country: String? = null,
    var latitude: String? = null,
    var longitude: String? = null,
    var country_code: String? = null){}
