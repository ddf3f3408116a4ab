/*
 * Builds identifiers for the API layer. It produces a per-install device id that is hashed once
 * and cached, a country code taken from the network with a locale fallback, and the advertising
 * id. The shortened MD5 hex digest that the device id depends on is also built here.
 */
package com.pelsavex.network.wire.api.util

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import unnamed.AdIdHelper
import com.pelsavex.network.wire.util.DeviceUtil

object ApiTool {

    /**
     * Computed on the first read of userDevId and reused for the life of the process. If MD5 is
     * unavailable, the unhashed concatenation of device id and build time is kept.
     */
    private val userDevIdLazy: Lazy<String> = lazy{
        var userId = DeviceUtil.getUniqueDeviceId() + Build.TIME
        try {
            userId = md5(userId)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        userId
    }

    //设备号，用来唯一标记这个设备
    val userDevId: String
        get() = userDevIdLazy.value

    //获取国家码，如：us、cn
    fun getCountryCode(context: Context):String {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        //获取网络国家码
        var countryCode = manager.networkCountryIso
        // An empty or missing network country, e.g. with no SIM, falls back to the configured
        // locale's country.
        if(countryCode == null || "".equals(countryCode,ignoreCase = true)){
            //取系统逻辑地（多地区）
            countryCode = context.resources.configuration.locale.country
        }
        return countryCode
    }

    /**
     * 获取google play的AdID
     * @param context  application context.
     * @return Advertising Id.
     *
     * 获取不到返回""
     */
    fun getAdId(context: Context): String {
        // Stays empty when the lookup throws, so callers get an empty string instead of an
        // exception.
        var advertisingId = ""
        try {
            advertisingId = AdIdHelper.getGoogleAdId(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (!TextUtils.isEmpty(advertisingId)) {
            return advertisingId
        }
        return advertisingId
    }

    /**
     * md5加密
     */
    @Throws(NoSuchAlgorithmException::class)
    fun md5(text: String): String {
        val hash = MessageDigest.getInstance("MD5").digest(text.toByteArray())
        val hex = StringBuilder()
        for (b in hash) { //将得到的字节数组变成字符串返回
            val i = b.toInt() and 0xFF
            val hexString = Integer.toHexString(i)
            // A byte below 16 gives a single hex digit, so the leading zero keeps every byte at
            // two characters and the digest at 32; the substring then keeps characters 8 to 23, 16
            // in all.
            if (hexString.length < 2) {
                hex.append(0)
            }
            hex.append(hexString)
        }
        //取8-24,截取源代码md5值
        return hex.substring(8, 24)
    }
}
