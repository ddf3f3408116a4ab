/*
 * Shows a post-connection report screen: saved server details, session time, live transfer rates
 * and an optional native ad. Server name, IP, country and ping come from an MMKV store and the
 * server list. The session time is refreshed by a local broadcast whose receiver is registered in
 * lazyInitView and unregistered in onDestroy. Rates arrive through VpnStatus byte-count callbacks,
 * added in onViewCreated and removed in onDestroyView. Ad status events from LiveEventBus drive
 * native ad loading. Leaving the screen may be delayed so a preloaded fullscreen ad can appear
 * first.
 */
package com.pelsavex.network.wire.ui.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mmkv.MMKV
import com.pelsavex.network.wire.R
import com.pelsavex.network.wire.admob.base.AdsConfig
import com.pelsavex.network.wire.admob.guanli.AdShowCheck
import com.pelsavex.network.wire.admob.guanli.AdManager
import com.pelsavex.network.wire.base.BaseFragment
import com.pelsavex.network.wire.config.WireVPNConfig
import com.pelsavex.network.wire.databinding.WfReportBinding
import com.pelsavex.network.wire.ui.vm.MainViewModel
import de.blinkt.openvpn.core.VpnStatus
import java.util.Locale
import java.util.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.WireServerState
import unnamed.clickDebounce
import unnamed.formatBytes
import unnamed.hide
import unnamed.loadCountryIcon
import unnamed.registerReceiverCompat
import unnamed.show
import unnamed.viewBinding

/**
 * Implementing ByteCountListener lets VpnStatus push traffic counters straight to this fragment
 * once it is registered.
 */
class WrReport : BaseFragment(), VpnStatus.ByteCountListener {
    private val viewBind: WfReportBinding by viewBinding(WfReportBinding::bind)

    private val viewModel: MainViewModel by activityViewModels()

    /**
     * Stays null until registerConnectTimeReceiver runs, so onDestroy skips unregistering when
     * nothing was created.
     */
    private var connectTimeReceiver: ConnectTimeReceiver? = null

    // 接收连接时间广播并更新UI
    inner class ConnectTimeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any other action reaching this receiver is ignored.
            if (intent.action == "key_connect_time_broadcast") {
                showEndTime()
            }
        }
    }

    // 注册连接时间广播接收器
    fun registerConnectTimeReceiver() {
        // Each call builds a new receiver and replaces the stored reference.
        connectTimeReceiver = ConnectTimeReceiver()
        val filter = IntentFilter().apply {
            addAction("key_connect_time_broadcast")
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from inside this app; with no
        // attached context nothing is registered.
        context?.let { registerReceiverCompat(it, connectTimeReceiver!!, filter, Context.RECEIVER_NOT_EXPORTED) }
    }

    override fun onDestroy() {
        // 解绑接收器
        connectTimeReceiver?.let { context?.unregisterReceiver(it) }
        super.onDestroy()
    }

    override fun fBack() {
        // The fullscreen ad path is taken only while the proxy is on and preloadAd reports true;
        // otherwise the page pops at once.
        if (WireVPNConfig.proxyState == WireVPNConfig.ProxyState.ON) {
            AdsConfig.setFullscreenEnabled(true)
            if (viewModel.preloadAd(
                    activity,
                    AdsConfig.AdPosition.INNER_CONNECTED
                )
            ) {
                // 开启定时返回
                lifecycleScope.launch {
                    // Runs in the fragment's lifecycleScope, so the pending pop is cancelled if
                    // the fragment is destroyed within the 1.5 seconds.
                    delay(1500)
                    findNavController().popBackStack()
                }
                // Returning here keeps the immediate pop below from also running.
                return
            }
        }
        findNavController().popBackStack()
    }

    override fun layoutView(): View = getLayoutView(R.layout.wf_report)

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun lazyInitView() {
        // 注册连接时间广播接收器
        registerConnectTimeReceiver()
        // The success panel reflects the proxy state only at the moment the view is initialised.
        if (WireVPNConfig.proxyState == WireVPNConfig.ProxyState.ON) viewBind.layoutSuccess.show() else viewBind.layoutSuccess.hide()
        // The ad slot opens only when the cache check passes and no ad has been shown or retried
        // yet; the shimmer stays until SHOW_SUCCESS hides it.
        if (AdShowCheck.checkCache(AdsConfig.AdPosition.NATIVE_CONNECTED_REPORT)) {
            if (shouldShowAd) {
                viewBind.layoutAdview.show()
                viewBind.layoutAdview.showShimmer(true)
                loadNativeAd()
            }
        } else viewBind.layoutAdview.hide()
        val kv = MMKV.mmkvWithID("wp_proxy_connection_info")
        // A missing ISO code becomes an empty string before it is passed to the icon loader.
        val countryCode = kv.decodeString("key_server_nd_cty_iso")?.lowercase(Locale.getDefault()) ?: ""
        viewBind.ivServerIcon.loadCountryIcon(countryCode)

        viewBind.tvServerIp.text =
            kv.decodeString("key_server_ip")?.trim()
        viewBind.tvServerName.text =
            kv.decodeString("key_server_nd_name")?.trim()

        // 460 表示没有保存延迟，改用服务器列表中的延迟
        var pingValue = kv.decodeInt("key_server_ping", 460)
        // When several list entries share the id, the last match wins; with no match the sentinel
        // 460 is displayed.
        if (pingValue == 460) {
            val id = kv.decodeLong("key_server_nd_id", -1L)
            WireServerState.allServers.forEach { item ->
                if (item.id == id) pingValue = item.delay
            }
        }
        viewBind.tvPingValue.text = pingValue.toString()
        // nextInt(40) yields 0..39, so the load shown falls between 15% and 54%.
        viewBind.tvLoad.text = "${Random().nextInt(40) + 15}%"
        showEndTime()
        viewBind.btnBack.clickDebounce { fBack() }
    }

    @SuppressLint("SetTextI18n")
    fun showEndTime() {
        // Only a three-part value updates the clock, e.g. "01:02:03" becomes 01, 02 and 03; any
        // other shape leaves the previous text.
        val parts = WireServerState.endTime.split(":")
        if (parts.size == 3) {
            viewBind.tvHour.text = parts[0]
            viewBind.tvMinute.text = parts[1]
            viewBind.tvSecond.text = parts[2]
        }
    }

    /**
     * Turns false once a native ad is shown or a retry has been made, and stays false for this
     * fragment instance.
     */
    private var shouldShowAd = true

    private fun onAdStatusChanged(adEvent: AdsConfig.AdEvent) {
        when (adEvent.status) {
            AdsConfig.AdStatus.LOAD_SUCCESS -> {
                // A successful native load anywhere triggers another attempt to place the ad in
                // this slot.
                if (AdsConfig.AdType.AD_NATIVE == adEvent.adType) {
                    loadNativeAd()
                }
            }
            AdsConfig.AdStatus.LOAD_FAILED -> {
                if (AdsConfig.AdType.AD_NATIVE == adEvent.adType) {
                    // 失败后2秒重试
                    viewLifecycleOwner.lifecycleScope.launch {
                        delay(2000)
                        loadNativeAd(true)
                    }
                }
            }
            AdsConfig.AdStatus.SHOW_SUCCESS -> {
                if (AdsConfig.AdType.AD_NATIVE == adEvent.adType) {
                    viewBind.layoutAdview.hideShimmer()
                }
            }
            else -> {}
        }
    }

    fun loadNativeAd(isFailRetry: Boolean = false) {
        // 原生广告，展示成功或重试过后不再加载
        if (!shouldShowAd) return
        context?.let {
            // Passing true for isFailRetry clears the flag whatever showAd returns, so a failed
            // load is retried only once.
            if (AdManager.getInstance().showAd(
                    it,
                    AdsConfig.AdPosition.NATIVE_CONNECTED_REPORT,
                    viewBind.adTemplate, WireVPNConfig.proxyState == WireVPNConfig.ProxyState.ON,
                    isFailRetry
                ) || isFailRetry
            ) {
                shouldShowAd = false
            }
        }
    }

    // 观察广告状态事件
    override fun observeData() {

        observeAdStatus()
    }

    // 观察广告状态事件
    fun observeAdStatus() {
        // Observing with viewLifecycleOwner stops delivery when the view is destroyed.
        LiveEventBus.get("key_ad_status", AdsConfig.AdEvent::class.java)
            .observe(viewLifecycleOwner) { adEvent ->
                onAdStatusChanged(adEvent)
            }
    }

    override fun requestData() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must stay paired with the removal in onDestroyView, or callbacks would reach a destroyed
        // view binding.
        VpnStatus.addByteCountListener(this)
    }

    override fun onDestroyView() {
        VpnStatus.removeByteCountListener(this)
        super.onDestroyView()
    }

    // 页面可见时刷新下载/上传速率
    override fun updateByteCount(inBytes: Long, outBytes: Long, diffIn: Long, diffOut: Long) {
        // lifecycleScope runs on the main dispatcher, so the views are touched on the UI thread;
        // the RESUMED check skips updates while the page is not in the foreground.
        lifecycleScope.launch {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                // The formatted per-interval deltas are expected as "value unit"; any other split
                // size leaves that pair unchanged.
                val downloadParts = formatBytes(diffIn).split(" ")
                val uploadParts = formatBytes(diffOut).split(" ")
                if (downloadParts.size == 2) {
                    viewBind.tvDownloadValue.text= downloadParts[0]
                    viewBind.tvDownloadUnit.text = downloadParts[1]
                }
                if (uploadParts.size == 2) {
                    viewBind.tvUploadValue.text = uploadParts[0]
                    viewBind.tvUploadUnit.text = uploadParts[1]
                }

            }
        }

    }


}
