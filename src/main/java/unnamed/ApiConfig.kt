package unnamed

import android.content.pm.ApplicationInfo
import com.blankj.utilcode.util.Utils

/**
 * The API's address and keys. The one address setting is [baseUrl]: the Java system property
 * `wire.api.url` when set, else [DEFAULT_URL].
 */
object WireBaseAPI {
    const val DEFAULT_URL = "http://127.0.0.1:18080/"

    /** Sent as the app's id and key in every request. */
    const val appId = "pelsavex_wire_android"

    /** The shared AES key the app info is encrypted with for the token request (16 bytes: AES-128). */
    const val aesKey = "PelsavexWire2024"

    /** Read on every use, so a test may point it at another port; always ends with "/". */
    val baseUrl: String
        get() = System.getProperty("wire.api.url", DEFAULT_URL)!!.let { if (it.endsWith("/")) it else "$it/" }
}

/** The API's endpoints, each under [WireBaseAPI.baseUrl]. */
object AppConfig {
    fun getAppKey(): String = WireBaseAPI.appId
    fun getServerListUrl(): String = WireBaseAPI.baseUrl + "server/list"
    fun getServerInfoUrl(): String = WireBaseAPI.baseUrl + "server/info"
    fun getAppConfigUrl(): String = WireBaseAPI.baseUrl + "app/config"
    fun getAdListUrl(): String = WireBaseAPI.baseUrl + "ad/list"
    fun getGeoIpUrl(): String = WireBaseAPI.baseUrl + "ip/geo"
    fun getLogUrl(): String = WireBaseAPI.baseUrl + "log/event"
    fun getIpValueUrl(): String = WireBaseAPI.baseUrl + "log/ip-value"
    fun getFeedbackUrl(): String = WireBaseAPI.baseUrl + "feedback"
}

/** The request URLs (without query) WireResponseParser tells the response wrappers apart by. */
object ApiPaths {
    /** TokenTool posts the token request to the API's base address itself. */
    fun tokenPath(): String = WireBaseAPI.baseUrl
    fun serverListPath(): String = AppConfig.getServerListUrl()
    fun serverInfoPath(): String = AppConfig.getServerInfoUrl()
    fun feedbackPath(): String = AppConfig.getFeedbackUrl()
    fun wireIpPath(): String = AppConfig.getGeoIpUrl()
    fun appPath(): String = AppConfig.getAppConfigUrl()
    fun sAdPath(): String = AppConfig.getAdListUrl()
    fun wireLogPath(): String = AppConfig.getLogUrl()
    fun wireIpValueLogPath(): String = AppConfig.getIpValueUrl()
}

object EnvConfig {
    /** A debuggable build reports to the sandbox environment, a release build to production. */
    fun isSandbox(): Boolean = Utils.getApp().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
