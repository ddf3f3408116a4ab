/*
 * Groups the app's calls to its backend: it fetches ad lists, server lists, geo-IP data, app
 * config and per-node server info, and posts feedback, analytics events and ad revenue. Every
 * backend request first asks TokenTool for a header map and sends nothing if that map is null. The
 * suspend fetchers return the parsed body, or null when the header is missing or the request
 * fails. The fire-and-forget methods launch on AppUtils.getIoScope() and report through
 * ApiCallback. Every analytics event ends up in logWireEvent, which adds device and app fields to
 * the map and posts it as JSON.
 */
@file:OptIn(ExperimentalStdlibApi::class)

package com.pelsavex.network.wire.api

import android.content.Context
import android.os.Build
import com.blankj.utilcode.util.LanguageUtils
import com.facebook.appevents.AppEventsLogger
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.pelsavex.network.wire.api.data.SGeoIpData
import com.pelsavex.network.wire.api.data.ServerNames
import com.pelsavex.network.wire.api.data.WireAd
import com.pelsavex.network.wire.api.data.WireAppConfig
import com.pelsavex.network.wire.api.data.WireIpInfo
import com.pelsavex.network.wire.api.data.WireServerAbout
import com.pelsavex.network.wire.api.data.WireServerInfo
import com.pelsavex.network.wire.api.util.ApiTool
import com.pelsavex.network.wire.api.util.TokenTool
import com.pelsavex.network.wire.base.WireVpnApp
import java.math.BigDecimal
import java.net.ConnectException
import java.util.Currency
import java.util.concurrent.TimeUnit
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.launch
import rxhttp.RxHttp
import rxhttp.asFlow
import rxhttp.retry
import rxhttp.tryAwait
import rxhttp.wrapper.cache.CacheMode
import unnamed.AdCache
import unnamed.AdValue
import unnamed.AppConfig
import unnamed.AppUtils
import unnamed.WireResponseParser

object WireApiCommon {

    /**
     * Recomputed from ApiTool on each read, so a change in country is picked up on the next
     * request.
     */
    val zone: String
        get() = ApiTool.getCountryCode(WireVpnApp.instance)

    /**
     * Created when the object is first touched, so WireVpnApp.instance must already be set by
     * then.
     */
    @JvmStatic
    val logger: AppEventsLogger = AppEventsLogger.newLogger(WireVpnApp.instance)

    /**
     * Yields null when there is no header, or when the request still fails after the retries. Only
     * a ConnectException is retried, up to two more times, 3000 ms apart; any other error goes
     * straight to tryAwait, which turns it into null.
     */
    suspend fun getWireAdList(context: Context): ArrayList<WireAd>? {
        val header = TokenTool.getHeaderMap(context) ?: return null
        return RxHttp.get(AppConfig.getAdListUrl())
            .addAllHeader(header)
            .add("utilityNum", AppConfig.getAppKey())
            .add("triggerId", ApiTool.userDevId)
            .add("provider", 0)
            .add("acknowledge", -1)
            .toAwait(WireResponseParser.wrapWireResponseParser<ArrayList<WireAd>>(typeOf<ArrayList<WireAd>>().javaType))
            .retry(2, 3000) {
                it is ConnectException
            }
            .tryAwait()
    }

    fun logInstall(context: Context) {
        // Goes through logOnce, so the install event is sent until one send succeeds and is
        // skipped after that.
        logOnce(context, "key_install_log", "save_user")
    }

    fun logAdClick(context: Context, adCache: AdCache) {
        logAdEvent(context, "save_ads_click", adCache)
    }

    fun logAdEvent(
        context: Context,
        eventName: String,
        adCache: AdCache,
        failureCause: String = ""
    ) {
        // Builds the common ad payload; failureCause stays an empty string unless logAdLoadFailed
        // supplies a reason.
        val map = HashMap<String, String>()
        map["adsId"] = adCache.adUnitId
        map["adsPosition"] = adCache.adPosition.value.toString()
        map["failureCause"] = failureCause
        map["definition"] = adCache.adTag
        map["plateType"] = adCache.plateType
        // The network name and placement id are sent only for hybrid ads, so non-hybrid events
        // carry no hybridNum or machineNum keys.
        if (adCache.isHybridData) {
            map["hybridNum"] = adCache.networkName
            map["machineNum"] = adCache.placementId
        }
        logWireEvent(context, eventName, map)
    }

    fun logAdLoad(context: Context, adCache: AdCache) {
        logAdEvent(context, "ad_load", adCache)
    }

    fun logAdLoadFailed(
        context: Context,
        adCache: AdCache,
        failureReason: String
    ) {
        logAdEvent(context, "ad_load_failed", adCache, failureReason)
    }

    fun logAdLoadSuccess(context: Context, adCache: AdCache) {
        logAdEvent(context, "ad_load_success", adCache)
    }

    fun logAdShow(context: Context, adCache: AdCache) {
        logAdEvent(context, "ad_show", adCache)
    }

    /**
     * Uses the same retry policy as the ad list: two retries on ConnectException only, 3000 ms
     * apart. The language field is fixed to "en".
     */
    suspend fun getWireServerList(context: Context): List<WireServerAbout<ServerNames>>? {
        val header = TokenTool.getHeaderMap(context) ?: return null
        return RxHttp.get(AppConfig.getServerListUrl())
            .addAllHeader(header)
            .add("mobileId", AppConfig.getAppKey())
            .add("payloadName", ApiTool.userDevId)
            .add("describe", "en")
            .add("teamType", 2)
            .toAwait(
                WireResponseParser.wrapWireResponseParser<ArrayList<WireServerAbout<ServerNames>>>(
                    typeOf<ArrayList<WireServerAbout<ServerNames>>>().javaType
                )
            )
            .retry(2, 3000) { e: Throwable -> e is ConnectException }
            .tryAwait()
    }

    suspend fun getWireGeoIp(context: Context, zoneAddress: String?): SGeoIpData? {
        val url = AppConfig.getGeoIpUrl()
        val header = TokenTool.getHeaderMap(context) ?: return null
        val geoIpData = RxHttp.get(url)
            .addAllHeader(header)
            .add("zoneAddress", zoneAddress)
            .add("softwareKey", context.packageName)
            .setCacheValidTime(
                TimeUnit.DAYS.toMillis(1)
            )
            .setCacheMode(CacheMode.READ_CACHE_FAILED_REQUEST_NETWORK)
            .toAwait(WireResponseParser.wrapWireResponseParser<WireIpInfo>(typeOf<WireIpInfo>().javaType))
            .tryAwait()
        // Copies the wire model into SGeoIpData field by field; a failed or missing response gives
        // null.
        return geoIpData?.run {
            SGeoIpData(
                ipAddress,
                cityName,
                regionName,
                ctyName,
                latitude,
                longitude,
                ctyCode
            )
        }
    }

    /**
     * Sends the event only until it has once been reported successfully under the given key.
     */
    fun logOnce(context: Context, key: String, eventName: String) {
        // The flag is written only later, inside onSuccess on the IO scope. Calls made before the
        // first success arrives each send the event again.
        if (MMKV.defaultMMKV().decodeBool(key, false)) {
            return
        }
        logWireEvent(context, eventName, HashMap(), object : ApiCallback<String> {
            override fun onSuccess(data: String) {
                // The flag is set only on success, so after an error, or when no header was
                // available, a later call tries again.
                MMKV.defaultMMKV().encode(key, true)
            }

            override fun onError(e: Throwable?) {
            }

            override fun onComplete() {
            }
        })
    }

    /**
     * Sends the current zone as "landscape". Retries twice on ConnectException, 3000 ms apart, and
     * returns null on any other failure.
     */
    suspend fun getWireAppConfig(context: Context): WireAppConfig? {
        val header = TokenTool.getHeaderMap(context) ?: return null
        return RxHttp.get(AppConfig.getAppConfigUrl())
            .addAllHeader(header)
            .add("appId", AppConfig.getAppKey())
            .add("facilitiesNum", ApiTool.userDevId)
            .add("landscape", zone)
            .add("handleType", "1")
            .toAwait(WireResponseParser.wrapWireResponseParser<WireAppConfig>(typeOf<WireAppConfig>().javaType))
            .retry(2, 3000) { it is ConnectException }
            .tryAwait()
    }

    fun logIpValue(context: Context, adCache: AdCache, adValue: AdValue) {
        AppUtils.getIoScope().launch {
            // Converts micros to whole units before logging the purchase. For example, valueMicros
            // 1500000 divided by 1000000 gives 1.5 in adValue.currencyCode. Division by a power of
            // ten always terminates, so divide does not throw here. This runs before the header
            // check, so the purchase is logged even when the backend report is skipped.
            logger.logPurchase(
                BigDecimal(adValue.valueMicros).divide(BigDecimal(1e6)),
                Currency.getInstance(adValue.currencyCode)
            )
            // A missing header skips only the backend report below, not the purchase already
            // logged.
            val header = TokenTool.getHeaderMap(context) ?: return@launch
            // Retries on any error up to twice, then catch swallows the failure. The parsed
            // WireServerInfo is ignored.
            val response = RxHttp.get(AppConfig.getIpValueUrl())
                .addAllHeader(header)
                .add("zoneAddress", adCache.adZone)
                .add("adsKey", adCache.adUnitId)
                .add("adsPattern", adCache.adPattern)
                .add("stiff", adValue.currencyCode)
                .add("exactKind", adValue.precisionType)
                .add("smallValue", adValue.valueMicros)
                .add("nation", adCache.prefix)
                .add("hardWareId", ApiTool.userDevId)
                .add("appsId", AppConfig.getAppKey())
                .add("channelVersion", "Android ${Build.VERSION.RELEASE}")
                .add("phoneModel", Build.MODEL)
                .add("callBrand", Build.BRAND)
                .add("appVer", AppUtils.getVersionName(context))
                .add("elementMold", 0)
                .add("makeBetter", 1)
                .setCacheMode(CacheMode.ONLY_NETWORK)
                .toAwait(WireResponseParser.wrapWireResponseParser<WireServerInfo>(typeOf<WireServerInfo>().javaType))
                .asFlow()
                .retry(2)
                .catch { }

            // The flow is cold, so the request is sent only once this collect runs.
            response
                .collect { }
        }
    }

    fun logEvent(
        context: Context,
        eventName: String,
        ship: Int,
        failureCause: String,
        hybridNum: String,
        machineNum: String
    ) {
        // Shared payload shape for connection events, keyed by the same hybridNum and machineNum
        // names that the ad events use.
        val map = HashMap<String, String>()
        map["ship"] = ship.toString()
        map["hybridNum"] = hybridNum
        map["machineNum"] = machineNum
        map["failureCause"] = failureCause
        logWireEvent(context, eventName, map)
    }

    fun logConnectStatus(
        context: Context,
        ship: Int,
        failureReason: String,
        nodeId: String,
        serverId: String
    ) {
        // The node id travels in hybridNum and the server id in machineNum.
        logEvent(context, "connect_status", ship, failureReason, nodeId, serverId)
    }

    fun logFeedback(
        context: Context,
        content: String,
        type: String,
        imageData: String,
        apiResultInterface: ApiCallback<String>
    ) {
        AppUtils.getIoScope().launch {
            val header = TokenTool.getHeaderMap(context)
            // Without a header the caller gets only onComplete; neither onSuccess nor onError
            // fires.
            if (header == null) {
                apiResultInterface.onComplete()
                return@launch
            }
            // Values are typed Any? so that Gson serialises the whole map as one JSON body.
            val map = HashMap<String, Any?>()
            map["utilityNum"] = AppConfig.getAppKey()
            map["heading"] = type
            map["catalog"] = content
            map["machineId"] = ApiTool.userDevId
            map["versionName"] = AppUtils.getVersionName(context)
            map["picData"] = imageData
            // All fields go as a single JSON object body.
            val feedbackJson: String = Gson().toJson(map)
            // No retry here: the first failure reaches onError, and a parsed response reaches
            // onSuccess. onComplete is not called on either path.
            val response = RxHttp.postJson(AppConfig.getFeedbackUrl())
                .addAll(feedbackJson)
                .addAllHeader(header)
                .toAwait(WireResponseParser.wrapWireResponseParser<String>(typeOf<String>().javaType))
                .asFlow()

            //网络请求
            response
                .catch { e -> apiResultInterface.onError(e) }
                .collect { data -> apiResultInterface.onSuccess(data) }
        }
    }

    fun getWireServerInfo(
        context: Context,
        nodeId: String,
        apiResultInterface: ApiCallback<WireServerInfo>
    ) {
        AppUtils.getIoScope().launch {
            // As with feedback, a missing header ends with onComplete alone.
            val header = TokenTool.getHeaderMap(context)
            if (header == null) {
                apiResultInterface.onComplete()
                return@launch
            }
            //网络请求
            val response =
                RxHttp.get(AppConfig.getServerInfoUrl())
                    .addAllHeader(header)
                    .add("mobilephoneNum", AppConfig.getAppKey())
                    .add("facilityNo", ApiTool.userDevId)
                    .add("covenant", 0)
                    .add("packingNum", nodeId)
                    .add("installtime", AppUtils.getInstallTime(context))
                    .add("nation", this@WireApiCommon.zone)
                    .setCacheMode(CacheMode.ONLY_NETWORK)
                    .toAwait(WireResponseParser.wrapWireResponseParser<WireServerInfo>(typeOf<WireServerInfo>().javaType))
                    .asFlow()
                    .retry(2)
            // Errors reach onError only after the two flow retries are used up.
            response
                .catch { e -> apiResultInterface.onError(e) }
                .collect { data ->
                    apiResultInterface.onSuccess(data)
                }
        }
    }

    fun logWireEvent(
        context: Context,
        doName: String,
        extra: HashMap<String, String> = HashMap(),
        callback: ApiCallback<String>? = null
    ) {
        AppUtils.getIoScope().launch {
            val header = TokenTool.getHeaderMap(context)
            if (header == null) {
                callback?.onComplete()
                return@launch
            }
            // Writes into the caller's map in place, so these fixed keys overwrite any same-named
            // keys the caller passed in. A default-argument map is fresh for each call, but a map
            // supplied by the caller is changed by this method.
            extra.run {
                put("doName", doName)
                put("applicationKey", AppConfig.getAppKey())
                put("triggerId", ApiTool.userDevId)
                put("ggAdsenseId", ApiTool.getAdId(context))
                put("zone", this@WireApiCommon.zone)
                // buildTime is the send time in epoch milliseconds; fixDate is the install time
                // from AppUtils.
                put("buildTime", System.currentTimeMillis().toString())
                put("fixDate", AppUtils.getInstallTime(context).toString())
                put("appRevision", AppUtils.getVersionName(context))
                put("lingo", LanguageUtils.getSystemLanguage().language)
                put("editionCall", Build.VERSION.SDK_INT.toString())
                put("modMarking", Build.MODEL)
                put("brand", Build.BRAND)
                put("chanVersion", "Android ${Build.VERSION.RELEASE}")
            }
            val json: String = Gson().toJson(extra)
            // Up to three retries on any error before the callback sees onError.
            val response = RxHttp.postJson(AppConfig.getLogUrl())
                .addAll(json)
                .addAllHeader(header)
                .toAwait(WireResponseParser.wrapWireResponseParser<String>(typeOf<String>().javaType))
                .asFlow()
                .retry(3)
            //网络请求
            response
                .catch {
                    // The callback is optional, so plain event logging ignores both the outcome
                    // and any failure.
                    callback?.onError(it)
                }
                .collect {
                    callback?.onSuccess(it)
                }
        }
    }

    /**
     * Result contract for the launched requests. In the code here, onComplete is called only when
     * no header is available, while onSuccess and onError report the outcome of a request that was
     * sent.
     */
    interface ApiCallback<T> {
        fun onSuccess(data: T)
        fun onError(e: Throwable?)
        fun onComplete()
    }
}
