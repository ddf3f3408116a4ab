/*
 * Obtains and caches an authorization token and builds request headers around it. getHeaderMap
 * calls getWireToken, which reuses the in-memory token until two minutes before its expiry.
 * Otherwise it posts the AES-encrypted app info JSON from getAppInfoJson to the base URL. Both the
 * timestamp sent to the server and the expiry checks add differenceTime, the clock offset that
 * syncServerTime stores after parsing a server date. That correction only applies to requests made
 * after syncServerTime has run.
 */
package com.pelsavex.network.wire.api.util

import android.content.Context
import android.content.pm.PackageManager
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.pelsavex.network.wire.api.data.WireToken
import java.net.ConnectException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.MediaType.Companion.toMediaType
import rxhttp.RxHttp
import rxhttp.retry
import rxhttp.tryAwait
import rxhttp.wrapper.cache.CacheMode
import unnamed.AesUtil
import unnamed.AppUtils as AppUtil
import unnamed.WireBaseAPI
import unnamed.toResponse

object TokenTool {

    /**
     * Read from MMKV on every access, so an offset written by syncServerTime takes effect on the
     * next call.
     */
    val differenceTime:Long
        get() = MMKV.defaultMMKV().decodeLong("key_difference_time")
    /**
     * Serializes token refreshes so that concurrent callers trigger at most one network request at
     * a time.
     */
    private val mutex = Mutex()

    /**
     * Held in memory only, so it starts empty on each process start and is replaced only by a
     * response with a non-empty token value.
     */
    private var wireToken: WireToken? = null

    /**
     * 返回App信息
     *
     * `appId` 渠道号
     *
     * `packageName` 包名
     *
     * `deviceId` android端设备号
     *
     * `moduleNum` 版本名
     *
     * `timeStamp` 当前时间戳毫秒
     *
     * `upgradeNames` 版本号
     * */
     @Throws(PackageManager.NameNotFoundException::class)
     fun getAppInfo(context: Context): HashMap<String, String> {

        // Local time shifted to server time; e.g. a local clock 90000 ms behind the server gives
        // differenceTime 90000, which is added here.
        val time = Calendar.getInstance().timeInMillis + differenceTime

        val hashMap = HashMap<String, String>()
        hashMap["appId"] = WireBaseAPI.appId
        hashMap["packageName"] = context.packageName
        hashMap["deviceId"] = ApiTool.userDevId
        hashMap["moduleNum"] = AppUtil.getVersionName(context)
        hashMap["timeStamp"] = time.toString()
        hashMap["upgradeNames"] = AppUtil.getVersionCode(context).toString()
        return hashMap
    }

    /**
     * 获得header值
     * @param context
     * @return
     */
    suspend fun getHeaderMap(context: Context): HashMap<String, String>? {
        val headerMap = HashMap<String, String>()
        // With no token available the whole header map is null, rather than a map lacking
        // Authorization.
        val token = getWireToken(context) ?: return null
        try {
            headerMap["Authorization"] = token
            headerMap["versionName"] = AppUtil.getVersionName(context)
            headerMap["versionCode"] = AppUtil.getVersionCode(context).toString()
            headerMap["PackageName"] = context.packageName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return headerMap
    }

    /**
     * 获取token
     * @param context
     * @return
     */
    private suspend fun getWireToken(context: Context): String? {
        val token = wireToken
        if(token != null) {
            // 提前两分钟视为过期
            val currentTime = Calendar.getInstance().timeInMillis + 120000 + differenceTime
            if (currentTime <= token.expireTime) return wireToken?.tokenValue
        }
        // The expiry check is repeated inside the lock because another caller may have refreshed
        // the token while this one waited.
        mutex.withLock {
            val lockedToken = wireToken
            if(lockedToken != null) {
                val currentTime = Calendar.getInstance().timeInMillis + 120000 + differenceTime
                if (currentTime <= lockedToken.expireTime) return wireToken?.tokenValue
            }
            val appInfo = getAppInfoJson(context)
            val appInfoEncryptStr = AesUtil.encrypt(appInfo, WireBaseAPI.aesKey)
            val tokenRxHttp = RxHttp.postBody(WireBaseAPI.baseUrl)
                .setBody(appInfoEncryptStr.toByteArray(), "application/json".toMediaType())
                .setCacheMode(CacheMode.ONLY_NETWORK)
            // Retries up to two more times, 3000 ms apart, and only when the failure is a
            // ConnectException; tryAwait then yields null for any remaining failure.
            val tokenRequest = tokenRxHttp.toResponse<WireToken>()
                .retry(2L, 3000L) {
                    it is ConnectException
                }
            val newToken = tokenRequest.tryAwait()
            val value = newToken?.tokenValue
            // A failed or empty response keeps the previous token value, which may be expired or
            // null, instead of clearing it.
            return if (value.isNullOrEmpty()) {
                wireToken?.tokenValue
            } else {
                wireToken = newToken
                value
            }
        }
    }

    /**
     * 返回获取token所需参数（Json格式）
     * @param context
     * @return
     */
    fun getAppInfoJson(context: Context): String {
        var appInfoJson = ""
        try {
            val hashMap = getAppInfo(context)
            appInfoJson = Gson().toJson(hashMap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return appInfoJson
    }

    /**
     * 同步服务器时间
     * @param dateStr
     */
    fun syncServerTime(dateStr: String) {
        // Locale.US
        val sdf =
            SimpleDateFormat("EEE',' dd' 'MMM' 'yyyy HH':'mm':'ss zzz", Locale.US)
        val timeInMillis = Calendar.getInstance().timeInMillis
        var netDate: Date?
        try {
            netDate = sdf.parse(dateStr)
        } catch (e: ParseException) {
            netDate = null
            e.printStackTrace()
        }
        if (netDate == null) {
            return
        }
        val offset = netDate.time - timeInMillis
        // A drift of 60000 ms or less is not written, so a previously stored offset stays in
        // effect; e.g. a server 150000 ms ahead stores 150000.
        if(abs(offset) > 1000 * 60) {
            MMKV.defaultMMKV().encode("key_difference_time", offset)
        }
    }
}
