package com.pelsavex.network.wire.api.listener

interface ServerSetListener {
    /**
     * proxyType may be null; status gives the outcome being reported.
     */
    fun onResult(proxyType:Int?, connectFile: String?, status: STATUS)
    enum class STATUS {
        // 服务器设置成功
        SUCCESS,
        // 服务器文件为空
        ERROR_FILE_NULL,
        // 服务器返回token出错
        ERROR_TOKEN,
        // 服务器返回开发标识出错
        ERROR_ID,
    }
}
