/*
 * Runs the splash screen and decides between the policy screen and the splash ad. On each resume,
 * a user whose MMKV flag "wp_new_user" is missing or true is sent to R.id.sp after 2 s. Any other
 * user gets a fresh 9 s countdown and, 1.5 s later, an ad request. Ad results come back on
 * "key_ad_status": a load success calls showAd, and an interstitial show success sets adShown and
 * opens home. The privacy answer comes back on "wire_privacy_back".
 */
package com.pelsavex.network.wire.ui.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mmkv.MMKV
import com.pelsavex.network.wire.R
import com.pelsavex.network.wire.admob.AdsSdk
import com.pelsavex.network.wire.admob.base.AdsConfig
import com.pelsavex.network.wire.admob.base.AdsRepository
import com.pelsavex.network.wire.admob.guanli.AdShowCheck
import com.pelsavex.network.wire.base.ActivityManager
import com.pelsavex.network.wire.base.BaseFragment
import com.pelsavex.network.wire.databinding.WfWelcomeBinding
import com.pelsavex.network.wire.ui.vm.MainViewModel
import com.pelsavex.network.wire.util.FragmentViewBindingDelegate
import com.pelsavex.network.wire.util.ext.LogUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WwWelcome : BaseFragment() {

    private val viewBind: WfWelcomeBinding by FragmentViewBindingDelegate(this, WfWelcomeBinding::bind)
    private val mainViewModel by activityViewModels<MainViewModel>()

    var timerRunning = false
    /**
     * onCreate always overwrites this, so the default is never used for an ad request.
     */
    var adPosition = AdsConfig.AdPosition.INNER_HOME_SPLASH
    /**
     * This is set only by an interstitial SHOW_SUCCESS. It stops further ad requests and the
     * countdown's home fallback.
     */
    var adShown = false

    // When the countdown ends, try the splash ad once more and fall back to the home screen if none was shown
    val timer = object : CountDownTimer(9000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            timerRunning = true
        }

        override fun onFinish() {
            timerRunning = false
            showAd()
            // The 1500 ms wait outlasts showAd's 1000 ms delay, so the ad has a chance to report
            // SHOW_SUCCESS before adShown is checked.
            viewBind.splashView.postDelayed({
                if (!adShown) {
                    openHome()
                }
            }, 1500)
        }
    }

    override fun layoutView(): View = getLayoutView(R.layout.e3)

    override fun lazyInitView() {
        // Reading the delegates here forces the binding and the shared view model to be created
        // early.
        viewBind
        mainViewModel
    }

    override fun requestData() {

    }

    override fun observeData() {

        LiveEventBus.get("wire_privacy_back", Boolean::class.java)
            .observeSticky(viewLifecycleOwner, ::onPrivacyBack)

        LiveEventBus.get("key_ad_status", AdsConfig.AdEvent::class.java)
            .observe(viewLifecycleOwner, ::onAdStatus)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.apply {
            AdsSdk.initConfig()
            mainViewModel.initServerList(this)
        }

        // The first creation clears the flag and uses INNER_HOME_SPLASH. Every later creation uses
        // INNER_HOME_SPLASH_HOT.
        if (AdsConfig.isFirstLaunch) {
            AdsConfig.isFirstLaunch = false
            adPosition = AdsConfig.AdPosition.INNER_HOME_SPLASH
        } else {
            adPosition = AdsConfig.AdPosition.INNER_HOME_SPLASH_HOT
        }

    }

    override fun fBack() {

    }

    override fun onDestroyView() {
        // Cancelling first keeps onFinish from reaching viewBind after the view is gone.
        timer.cancel()
        super.onDestroyView()
    }

    private fun openPolicy() {
        lifecycleScope.launch {
            delay(2000)
            findNavController().navigate(R.id.sp)
        }
    }

    override fun onPause() {
        super.onPause()
        viewBind.splashView.pauseAnimation()
    }

    override fun onResume() {
        super.onResume()
        viewBind.splashView.resumeAnimation()
        val mmkv = MMKV.defaultMMKV()
        // The default is true, so a missing key counts as a new user.
        if (mmkv.decodeBool("wp_new_user", true)) {
            openPolicy()
        } else {
            // Cancelling before starting makes every resume restart the full 9 s countdown rather
            // than run a second timer.
            timer.cancel()
            timer.start()
            loadingSplash()
        }
    }

    private fun onPrivacyBack(agree: Boolean) {
        if (agree) {
            loadingSplash()
        } else {
            // Declining the policy closes the app.
            ActivityManager.getAppManager().AppExit(true)
        }
    }

    private fun onAdStatus(event: AdsConfig.AdEvent) {
        when (event.status) {
            AdsConfig.AdStatus.LOAD_SUCCESS -> {
                // A new user sees the policy first (onResume): a load that beats its 2 s wait must not
                // take the splash ad and home before it.
                if (MMKV.defaultMMKV().decodeBool("wp_new_user", true)) return
                if (!adShown) {
                    showAd()
                }
            }
            AdsConfig.AdStatus.SHOW_SUCCESS -> {
                if (event.type == AdsConfig.AdType.AD_INTERSTITIAL) {
                    adShown = true
                    openHome()
                }
            }
            else -> {}
        }
    }

    private fun openHome() {
        lifecycleScope.launch {
            try {
                // The countdown fallback, a shown splash ad and each showAd may all ask: home opens once.
                if (findNavController().currentDestination?.id == R.id.ww_welcome)
                    findNavController().navigate(R.id.so)
            } catch (e: Exception) {
                // If navigation throws, for example when no NavController is found, the app exits
                // rather than staying on the splash screen.
                ActivityManager.getAppManager().AppExit(true)
            }
        }
    }

    private fun showAd() {
        lifecycleScope.launch {
            // If ads are listed but checkCache is false for this position, the ad is skipped and
            // home opens after 1 s. Otherwise, unless an ad was already shown, a preload is
            // started, and its outcome returns through onAdStatus.
            if (AdsRepository.getInstance().adList.isNotEmpty() && AdShowCheck.checkCache(adPosition).not()) {
                delay(1000)
                openHome()
            } else if (adShown.not()) {
                delay(1000)
                activity?.apply {
                    mainViewModel.preloadAd(this, adPosition)
                    LogUtil.log("showSplashAd: ${adPosition.name}")
                }
            }
        }
    }

    private fun loadingSplash() {
        lifecycleScope.launch {
            // This 1.5 s delay runs before the first ad request.
            delay(1500)
            showAd()
        }
    }
}
