/*
 * Main screen of the app: it shows the splash screen, sets the ad flags, and in initView registers
 * event-bus observers that preload ads, reload them after they are shown and switch interstitials
 * off when one closes. A stop can arrive as the "wire_app_close" event or as the helper's
 * onStopRequested callback. Both paths go through stopVpn, which ends by exiting the app. The
 * helper is created in initView and released in onDestroy.
 */
package com.pelsavex.network.wire.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.AppUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.pelsavex.network.wire.admob.base.AdsConfig
import com.pelsavex.network.wire.base.BaseActivity
import com.pelsavex.network.wire.config.WireVPNConfig
import com.pelsavex.network.wire.ui.vm.MainViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ActivityMainBinding
import unnamed.WireServerState
import unnamed.WireAppHelper

class MainActivity : BaseActivity(), WireAppHelper.Listener {

    private val binding: ActivityMainBinding by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ActivityMainBinding.inflate(layoutInflater).apply { setContentView(root) }
    }

    private val viewModel: MainViewModel by viewModels()

    private var appHelper: WireAppHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen must be installed before super.onCreate to take effect.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        AdsConfig.setFullscreenEnabled(true)
        AdsConfig.interstitialEnabled = false
        AdsConfig.setBannerEnabled(false)
        AdsConfig.nativeEnabled = false
    }

    override fun requestData() {
    }

    override fun initView() {
        // Touch the lazy properties so the layout is inflated and the view model created
        binding
        viewModel
        // The activity is both the context and the listener, so the helper calls back into
        // onStopRequested.
        appHelper = WireAppHelper(this, this)
        LiveEventBus.get("wire_app_close", Boolean::class.java).observe(this) {
            if (it) stopVpn()
        }

        // Once the ad config has loaded, interstitial and native ads are preloaded with no
        // specific position.
        LiveEventBus.get("event_key_ad_config_success", Boolean::class.java).observe(this) {
            if (it) {
                viewModel.loadAdByType(AdsConfig.AdPosition.NULL, AdsConfig.AdType.AD_INTERSTITIAL)
                viewModel.loadAdByType(AdsConfig.AdPosition.NULL, AdsConfig.AdType.AD_NATIVE)
            }
        }
        LiveEventBus.get("key_ad_status", AdsConfig.AdEvent::class.java).observe(this) {
            when (it.status) {
                AdsConfig.AdStatus.SHOW_SUCCESS -> {
                    // Reload the shown ad slot after a short pause
                    lifecycleScope.launch {
                        // Runs in lifecycleScope, so the reload is cancelled if the activity is
                        // destroyed within the 1200 ms.
                        delay(1200)
                        viewModel.loadAdByType(it.adPosition, it.adType)
                    }
                }

                AdsConfig.AdStatus.CLOSE -> {
                    // Only a closed interstitial changes a flag; closing any other ad type leaves
                    // the flags as they are.
                    if (it.adType == AdsConfig.AdType.AD_INTERSTITIAL) {
                        AdsConfig.interstitialEnabled = false
                    }
                }
                else -> {}
            }
        }
    }

    override fun onDestroy() {
        // The safe call covers the case where initView never ran and appHelper is still null.
        appHelper?.release()
        super.onDestroy()
    }

    override fun onStopRequested() {
        stopVpn()
    }

    fun stopVpn() {
        // The stop broadcast (type 2) and the refreshing flag apply only in the ING state, but the
        // app exits in every case.
        if (WireVPNConfig.proxyState == WireVPNConfig.ProxyState.ING) {
            val intent = Intent("wp_broadcast")
            intent.putExtra("wp_broadcast_type", 2)
            sendBroadcast(intent)
            WireServerState.refreshing = true
        }
        AppUtils.exitApp()
    }

    override fun release() {
    }

}
