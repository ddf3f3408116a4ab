package unnamed

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mmkv.MMKV
import java.io.File
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import rxhttp.wrapper.cache.CacheMode

/**
 * RxHttp实例
 */
val rxHttpInstance = RxHttpFactory.create(AppHolder.getApp())

inline val Context.firstInstallTime get() = packageManager.getPackageInfo(packageName, 0).firstInstallTime

inline val Context.versionName: String get() = packageManager.getPackageInfo(packageName, 0).versionName

@get:Throws(PackageManager.NameNotFoundException::class)
inline val Context.versionCode
    get() = packageManager.getPackageInfo(packageName, 0).let {
        // longVersionCode exists only from API 28 (P); older devices widen the int versionCode to
        // Long.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) it.longVersionCode else it.versionCode.toLong()
    }

internal fun initRxHttp(application: Application, isDebug: Boolean) {
    val sslParams = SslHelper.getSslSocketFactory()
    val builder = aaarrkrkststaa.rktarksttasta()
        .artstaara(30, TimeUnit.SECONDS)
        .aarrkaatstara(30, TimeUnit.SECONDS)
        .rktrkt(30, TimeUnit.SECONDS)
        .aarstastttrkrkt(true)
        .asttsttstastrk(
            sslParams.sSLSocketFactory!!,
            sslParams.trustManager!!
        )
        .trktark(HttpsURLConnection.getDefaultHostnameVerifier())
        .rktarksttasta(NetworkInterceptor())
    // If externalCacheDir is null, java.io.File treats this as a relative path "RxHttpCache".
    val cacheDirectory = File(application.externalCacheDir, "RxHttpCache")
    // Cache is capped at 10 * 1024 * 1024 = 10,485,760 bytes. It is read only when the network
    // request fails, and entries live one day (86,400,000 ms).
    tartarrkrk.tststa(builder.arararkstt())
        .arkaarstaa(cacheDirectory, 10 * 1024 * 1024L, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE, TimeUnit.DAYS.toMillis(1))
        .aststtrkaar(isDebug)
}

internal fun initLiveEventBus(application: Application) {
    LiveEventBus.config().autoClear(true).lifecycleObserverAlwaysActive(true)
}

internal fun initMmkv(application: Application) {
    // Must run before any MMKV.mmkvWithID call, such as those in VpnConfigImporter.
    MMKV.initialize(application)
}
