/*
 * Sets up app-wide services at startup: an OkHttp client with 30-second timeouts, a custom SSL
 * socket factory, the default hostname verifier and a network interceptor, handed to RxHttp along
 * with a disk cache; LiveEventBus settings; and MMKV storage. It also offers package-info helpers
 * for version and install time, and a single IO coroutine scope. AppInit and AppUtils only forward
 * to these top-level functions and properties, so every caller shares the same scope and setup.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.blankj.utilcode.util.Utils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mmkv.MMKV
import java.io.File
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient
import rxhttp.RxHttpPlugins
import rxhttp.wrapper.cache.CacheMode

/**
 * RxHttp实例
 */
val rxHttpInstance = RxHttpFactory.create(Utils.getApp())

inline val Context.firstInstallTime get() = packageManager.getPackageInfo(packageName, 0).firstInstallTime

inline val Context.versionName: String get() = packageManager.getPackageInfo(packageName, 0).versionName

/**
 * getPackageInfo throws NameNotFoundException if the package is not found; the annotation declares
 * this for Java callers.
 */
@get:Throws(PackageManager.NameNotFoundException::class)
inline val Context.versionCode
    get() = packageManager.getPackageInfo(packageName, 0).let {
        // API 28 and later report the full long version code; older releases widen the int
        // versionCode, so 42 becomes 42L.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) it.longVersionCode else it.versionCode.toLong()
    }

internal fun initRxHttp(application: Application, isDebug: Boolean) {
    // Both fields of sslParams must be non-null, because the !! below throws otherwise.
    val sslParams = SslHelper.getSslSocketFactory()
    val builder = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .sslSocketFactory(
            sslParams.sSLSocketFactory!!,
            sslParams.trustManager!!
        )
        .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
        .addInterceptor(NetworkInterceptor())
    val cacheDirectory = File(application.externalCacheDir, "RxHttpCache")
    // The cache holds 10 * 1024 * 1024 = 10,485,760 bytes, tries the network first and reads the
    // cache only when the request fails, and treats entries as valid for 86,400,000 ms (one day).
    RxHttpPlugins.init(builder.build())
        .setCache(cacheDirectory, 10 * 1024 * 1024L, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE, TimeUnit.DAYS.toMillis(1))
        .setDebug(isDebug)
}

internal fun initLiveEventBus(application: Application) {
    // The application parameter is not used here; only global LiveEventBus settings are changed.
    LiveEventBus.config().autoClear(true).lifecycleObserverAlwaysActive(true)
}

internal fun initMmkv(application: Application) {
    MMKV.initialize(application)
}

/** The one app-wide coroutine scope, on the IO dispatcher; one failed job does not cancel the others. */
val appScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

fun appScope(): CoroutineScope = appScope

object AppInit {
    fun initStorage(application: Application) = initMmkv(application)

    /**
     * The package-qualified name is needed because this member shadows the top-level initRxHttp;
     * without it the call would recurse into itself.
     */
    fun initRxHttp(application: Application, isDebug: Boolean) = unnamed.initRxHttp(application, isDebug)

    /**
     * Only configures LiveEventBus through initLiveEventBus.
     */
    fun initCrashReport(application: Application) = initLiveEventBus(application)

    fun getAppScope(): CoroutineScope = appScope
}

object AppUtils {
    fun getVersionName(context: Context): String = context.versionName

    fun getVersionCode(context: Context): Long = context.versionCode

    fun getInstallTime(context: Context): Long = context.firstInstallTime

    /**
     * Returns the same appScope instance as AppInit.getAppScope.
     */
    fun getIoScope(): CoroutineScope = appScope
}
