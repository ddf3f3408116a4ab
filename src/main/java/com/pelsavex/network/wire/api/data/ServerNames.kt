/*
 * Two-string record with id and en fields, both empty by default.
 */
package com.pelsavex.network.wire.api.data

/**
 * desc : 服务器名称数据
 */
class ServerNames {
    var id: String = ""
    var en: String = ""
}
