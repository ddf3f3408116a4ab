/*
 * Application entry point that sets up storage, crash reporting, the HTTP client, the Facebook,
 * AdMob and Adjust SDKs and a silent notification channel on the main thread, then starts proxy
 * setup in the app scope. That background step logs the install and fetches remote config into the
 * wp_proxy_setting MMKV store. Only after both finish does it initialise StatusListener and
 * VpnHelper, so the stored settings are written first. The static instance is set before anything
 * else, so later steps can use it as a context.
 */
package com.pelsavex.network.wire.base

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.facebook.FacebookSdk
import com.google.android.gms.ads.MobileAds
import com.tencent.mmkv.MMKV
import com.pelsavex.network.wire.R
import com.pelsavex.network.wire.api.WireApiCommon

import de.blinkt.openvpn.core.StatusListener

import kotlinx.coroutines.launch

import unnamed.AppInit
import unnamed.EnvConfig
import unnamed.NotificationConfig
import unnamed.VpnHelper

class WireVpnApp : Application() {

    companion object {
        /**
         * Assigned at the start of onCreate; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: Application
    }


    /**
     * Reports each activity resume and pause to Adjust; all other lifecycle events are ignored.
     */
    class AdjustLifecycleCallbacks : ActivityLifecycleCallbacks {
        override fun onActivityCreated(
            activity: Activity,
            savedInstanceState: Bundle?
        ) {
        }

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(
            activity: Activity,
            outState: Bundle
        ) {
        }

        override fun onActivityDestroyed(activity: Activity) {}
    }


    override fun onCreate() {
        super.onCreate()
        instance = this
        AppInit.initStorage(this)
        AppInit.initCrashReport(this)
        AppInit.initRxHttp(this, false)
        // WireApiCommon's AppEventsLogger needs the SDK before initProxy, whatever order providers start in.
        FacebookSdk.sdkInitialize(this)
        initAdmob()
        initAdjust()
        createNotificationChannel(this)
        initProxy(this)
    }

    /**
     * Suspends on the remote config request; when it returns null nothing is written, so
     * previously stored values stay in place.
     */
    private suspend fun appConfig() {
        val appConfig = WireApiCommon.getWireAppConfig(instance)
        if (appConfig != null) {
            val mmkv = MMKV.mmkvWithID("wp_proxy_setting")
            mmkv.encode(
                "key_refresh_home_time",
                appConfig.refreshHomeNativeTime
            )
            mmkv.encode(
                "key_disconnect_time",
                appConfig.autoDisconnectMinute
            )
            mmkv.encode(
                "key_local_proxy",
                appConfig.proxyAllowType
            )

            mmkv.encode("key_white_cty", appConfig.whiteList)
            mmkv.encode("key_black_cty", appConfig.blackCty)
        }
    }

    private fun createNotificationChannel(context: Context) {
        try {
            // 创建通知渠道
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    NotificationConfig.CHANNEL_ID,
                    this.getString(R.string.bd),
                    NotificationManager.IMPORTANCE_MIN //最低重要性级别  消除声音
                )
                channel.enableLights(false) //关闭指示灯
                channel.setShowBadge(false) //不显示应用桌面图标气泡
                channel.lockscreenVisibility = Notification.VISIBILITY_SECRET //锁屏时不显示
                channel.setSound(null, null)//无声
                val notificationManager =
                    context.getSystemService(NotificationManager::class.java)
                notificationManager.createNotificationChannel(channel)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun initAdjust() {
        var environment: String
        // EnvConfig.isSandbox decides whether Adjust reports to its sandbox or production
        // environment.
        if (EnvConfig.isSandbox()) {
            //测试
            environment = AdjustConfig.ENVIRONMENT_SANDBOX
        } else {
            //正式
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION
        }
        val appctoken = "YOUR_ADJUST_APP_TOKEN"
        val config = AdjustConfig(this, appctoken, environment)
        Adjust.onCreate(config)
        // Registered after Adjust.onCreate, so resumes and pauses are reported only once the SDK
        // is configured.
        registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
    }

    private fun initAdmob() {
        MobileAds.initialize(this) {}
        // Ads play their audio at 0.2 of full app volume.
        MobileAds.setAppVolume(0.2F)
    }

    private fun initProxy(context: Context) {
        // Runs on AppInit's scope so the network calls do not block onCreate; the steps inside run
        // one after another.
        AppInit.getAppScope().launch {
            // 1.安装上传
            WireApiCommon.logInstall(instance)
            // 2.配置初始化
            appConfig()
            StatusListener().init(context)

            VpnHelper.getInstance(context).initialize(context)
        }
    }
}
