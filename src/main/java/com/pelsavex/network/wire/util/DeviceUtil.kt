package com.pelsavex.network.wire.util

import com.blankj.utilcode.util.DeviceUtils

object DeviceUtil {
    /** The device's id, kept across runs (AndroidUtilCode's DeviceUtils). */
    fun getUniqueDeviceId(): String = DeviceUtils.getUniqueDeviceId()
}
