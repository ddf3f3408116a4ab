/*
 * Runs the home screen that starts and stops the VPN, mirrors OpenVPN state into the shared
 * WireVPNConfig.proxyState, and shows server info, notifications and native ads. A connect tap
 * goes through handleConnectClick, checkRegionAndConnect, requestVpnPermission and
 * connectWireProxy, then startConnectProxy, which asks WireRepository for a config;
 * serverSetListener hands a non-empty config to the OpenVPN starter. OpenVPN reports back through
 * updateState, which sets ON or OFF, reports timings, loads ads and arms adShowTimer. Stopping
 * goes through disconnectVpn, which raises WireServerState.stopFlag first so the next NOPROCESS or
 * CONNECTED report is only mirrored. Server choice lives in MMKV stores and is reloaded into
 * fields on every proxy state change.
 */
package com.pelsavex.network.wire.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.VpnService
import android.os.Bundle
import android.os.CountDownTimer
import android.os.IBinder
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.IdRes
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mmkv.MMKV
import com.pelsavex.network.wire.R
import com.pelsavex.network.wire.admob.AdsSdk
import com.pelsavex.network.wire.admob.base.AdsConfig
import com.pelsavex.network.wire.admob.base.AdsConfig.AdPosition
import com.pelsavex.network.wire.admob.base.AdsConfig.AdPosition.INNER_BACK
import com.pelsavex.network.wire.admob.base.AdsConfig.AdPosition.INNER_CONNECTED_ENTER
import com.pelsavex.network.wire.admob.base.AdsConfig.AdPosition.NATIVE_CONNECTED_REPORT
import com.pelsavex.network.wire.admob.base.AdsConfig.AdStatus.CLICK
import com.pelsavex.network.wire.admob.base.AdsConfig.AdStatus.LOAD_SUCCESS
import com.pelsavex.network.wire.admob.base.AdsConfig.AdStatus.SHOW_SUCCESS
import com.pelsavex.network.wire.admob.base.AdsConfig.AdType.AD_INTERSTITIAL
import com.pelsavex.network.wire.admob.base.AdsConfig.AdType.AD_NATIVE
import com.pelsavex.network.wire.admob.base.AdsRepository
import com.pelsavex.network.wire.admob.guanli.InterstitialManager
import com.pelsavex.network.wire.admob.guanli.AdManager
import com.pelsavex.network.wire.admob.guanli.AdShowCheck
import com.pelsavex.network.wire.api.WireApiCommon
import com.pelsavex.network.wire.api.WireRepository
import com.pelsavex.network.wire.api.listener.ServerSetListener
import com.pelsavex.network.wire.api.util.ApiTool
import com.pelsavex.network.wire.base.BaseFragment
import com.pelsavex.network.wire.base.WireVpnApp
import com.pelsavex.network.wire.config.WireVPNConfig
import com.pelsavex.network.wire.config.WireVPNConfig.ProxyState.DIS_ING
import com.pelsavex.network.wire.config.WireVPNConfig.ProxyState.ING
import com.pelsavex.network.wire.config.WireVPNConfig.ProxyState.OFF
import com.pelsavex.network.wire.config.WireVPNConfig.ProxyState.ON
import com.pelsavex.network.wire.databinding.WfMainBinding
import com.pelsavex.network.wire.ui.vm.MainViewModel
import com.pelsavex.network.wire.util.ext.AppLog

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.IOpenVPNServiceInternal
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VpnStatus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import unnamed.ACTIVITY_NOTIFICATION_ID
import unnamed.WireServerState
import unnamed.TemplateStyle
import unnamed.WIRE_NOTIFICATION_ID
import unnamed.NativeAd
import unnamed.getActivityNotificationAppInfo
import unnamed.getWireActivityNotification
import unnamed.hide
import unnamed.isAdCached
import unnamed.loadCountryFlag
import unnamed.navigate
import unnamed.navigateWithArgs
import unnamed.show
import unnamed.registerReceiverCompat
import unnamed.throttleClick
import unnamed.toast
import unnamed.viewBinding

import java.util.Locale

/**
 * Listener lifetimes differ: the state listener is added in onCreate via registerReceivers and
 * removed in onDestroy, while the byte count listener is tied to the view, from onViewCreated to
 * onDestroyView.
 */
class WireHome : BaseFragment(), VpnStatus.StateListener, VpnStatus.ByteCountListener {
    /**
     * The delegate gives the binding; binding keeps a nullable copy that is set in onViewCreated
     * and cleared in onDestroyView. Every UI helper goes through binding?, so it does nothing
     * while no view exists.
     */
    private val _viewBind by viewBinding(WfMainBinding::bind)
    private var binding: WfMainBinding? = null

    /**
     * Created once in onCreate and restarted after each successful native ad show, so the home ad
     * is refreshed after a fixed interval.
     */
    private var bannerTimer: CountDownTimer? = null

    /**
     * nativeAdStyles and nativeAd hold the last ad shown here, so showNativeAd can show it again
     * when no new ad is allowed; a click on the ad clears both.
     */
    private var nativeAdStyles: TemplateStyle? = null

    /**
     * A second back press within 2000 ms of this time closes the app.
     */
    private var lastBackPressTime: Long = 0

    /**
     * Set when a connect attempt starts; it blocks a new connect tap for 10 s and is the base for
     * the connect duration reports.
     */
    private var connectStartTime: Long = 0
    private var serverName: String? = null
    private var connectFile: String? = null
    /**
     * Filled when the OpenVPN service binding arrives; while null, disconnectVpn stops the service
     * through OpenVPNService.stopRunningService instead.
     */
    private var vpnServiceBinder: IOpenVPNServiceInternal? = null
    private lateinit var wireProxyReceiver: WireProxyReceiver
    private var nativeAd: NativeAd? = null
    private var serverCountryIso: String? = null
    /**
     * Set when a disconnect starts; handleConnectClick ignores taps for 1500 ms after it.
     */
    private var lastClickTime: Long = 0
    /**
     * Last OpenVPN state string seen by updateState, sent with the connect timeout report. It
     * stays "NOPROCESS" until a state arrives.
     */
    private var lastStatus: String = "NOPROCESS"
    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Registered as not exported in registerReceivers and unregistered in onDestroy, so it lives
     * as long as the fragment instance and not its view.
     */
    inner class WireProxyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "wp_stop_vpn" -> {
                    disconnectVpn(true)
                }

                "key_connect_time_broadcast" -> {
                    mainViewModel.refreshStatusText()
                }

                "wp_broadcast" -> {
                    // Types other than 1 and 2, including the default 0 when the extra is missing,
                    // are ignored.
                    when (intent.getIntExtra("wp_broadcast_type", 0)) {
                        1 -> {
                            disconnectVpn(true)
                        }

                        2 -> {
                            disconnectVpn(true)
                            // For example, a connect started 12400 ms ago gives 12 and the report
                            // "CONNECTING_FINISH: 12".
                            val time = (System.currentTimeMillis() - lastStartTime) / 1000
                            reportConnectEvent(3, "CONNECTING_FINISH: $time")
                        }
                    }
                }
            }
        }
    }

    // 定时刷新首页原生广告
    private inner class ShowBannerTimer(millisInFuture: Long) : CountDownTimer(millisInFuture, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
        }

        /**
         * Ticks do nothing. When the interval ends, the fullscreen flag is raised again so that
         * showNativeAd may request a new ad rather than only re-show the cached one.
         */
        override fun onFinish() {
            AdsConfig.setFullscreenEnabled(true)
            showNativeAd()
        }
    }

    /**
     * lastBackPressTime is updated on every press, so presses at 1000 ms and 2500 ms exit (1500 <
     * 2000), but presses at 1000 ms and 3500 ms only show the toast again.
     */
    override fun fBack() {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - lastBackPressTime < 2000) {
            adShowTimer.cancel()
            LiveEventBus.get<Boolean>("wire_app_close").post(true)
        } else {
            toast("Double-click to exit the app!")
            // 返回广告位有缓存时，跳出toast时主动加载广告一次
            if (isAdCached(AdsConfig.AdCachePosition.NATIVE_CONNECT)) {
                // nativeEnabled acts as a once-only guard: onResume and onDestroyView reset it to
                // false, so this forced ad reload runs at most once between resumes.
                if (!AdsConfig.nativeEnabled) {
                    AdsConfig.nativeEnabled = true
                    AdsConfig.setFullscreenEnabled(true)
                    showNativeAd()
                }
            }
        }
        lastBackPressTime = currentTimeMillis
    }

    override fun layoutView(): View {
        return getLayoutView(R.layout.dv)
    }

    /**
     * initClick attaches handlers only when binding is set, so this must run after onViewCreated,
     * or no click handlers exist.
     */
    override fun lazyInitView() {
        mainViewModel.refresh()
        initClick()
    }


    /**
     * Registration and the service bind happen once per fragment instance and are undone in
     * onDestroy, not per view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerReceivers()
        initBannerTimer()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = _viewBind
        VpnStatus.addByteCountListener(this)
        // Saved values override fields only after recreation; missing keys give -1 for the id and
        // empty strings for name and country.
        if (savedInstanceState != null) {
            serverId = savedInstanceState.getLong("key_server_nd_id", -1L)
            serverName = savedInstanceState.getString("key_server_nd_name", "")
            serverCountryIso = savedInstanceState.getString("key_server_nd_cty_iso", "")
        }
    }

    override fun onDestroyView() {
        // Resetting nativeEnabled re-arms the one-time ad reload in fBack.
        AdsConfig.nativeEnabled = false
        VpnStatus.removeByteCountListener(this)
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Clearing nativeEnabled lets the next back-press toast force one more ad reload.
        AdsConfig.nativeEnabled = false
        AppLog.d("onResume", "ADS_showNativeAd")
        showNativeAd()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("key_server_nd_id", serverId)
        outState.putString("key_server_nd_name", serverName)
        outState.putString("key_server_nd_cty_iso", serverCountryIso)
    }

    /**
     * Both calls are wrapped because Android throws IllegalArgumentException when unbinding a
     * service that is not bound or unregistering a receiver that is not registered, which happens
     * if no context was available in onCreate.
     */
    override fun onDestroy() {
        adShowTimer.cancel()
        try {
            context?.unbindService(vpnServiceConnection)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            context?.unregisterReceiver(wireProxyReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        VpnStatus.removeStateListener(this)
        super.onDestroy()
    }

    override fun observeData() {
        observeAdStatus()

        // 服务器列表变化监听
        mainViewModel.serverList.observe(viewLifecycleOwner) { list ->
            if (list.isNotEmpty() && serverId == -1L) {
                // Stored server info is loaded only while no server is selected, that is while
                // serverId is still -1.
                restoreServerInfo()
            }
        }

        // 测速完成监听
        mainViewModel.speedTestFinished.observe(viewLifecycleOwner) { isFinished ->
            if (isFinished) {
                // When isAdsDisabled returns true, a finished speed test does not reload the
                // server info.
                if (AdsConfig.isAdsDisabled()) return@observe
                restoreServerInfo()
            }
        }

        // 连接状态变化监听
        mainViewModel.statusText.observe(viewLifecycleOwner) {
            // The speed text replaces the status line only while ON and only when isAdsDisabled is
            // false.
            if (WireServerState.speedText.isNotEmpty()) {
                if (AdsConfig.isAdsDisabled()) return@observe;
                if (ON == WireVPNConfig.proxyState) {
                    binding?.statusInfoText?.text = WireServerState.speedText;
                }
            }
        }

        // 代理状态变化监听
        mainViewModel.proxyState.observe(viewLifecycleOwner) { state ->
            state?.let {
                // DIS_ING falls into the empty branch; its UI comes from showDisconnectingUi,
                // called directly by connectWireProxy. ON shows the connected UI only when
                // isAdsDisabled is false and keeps the connecting UI otherwise.
                when (it) {
                    OFF -> showOffUi()

                    ON -> {
                        if (AdsConfig.isAdsDisabled()) {
                            showConnectingUi()
                        } else {
                            showConnectedUi()
                        }
                    }

                    ING -> showConnectingUi()

                    else -> {}
                }
                // Every state change reloads server name, flag and notification from the
                // connection store.
                restoreServerInfo()
            }
        }

        // observeSticky delivers the last posted value even when it was posted before this view
        // existed; only true leads to applyProxyState.
        LiveEventBus.get("wire_auto_connect", Boolean::class.java)
            .observeSticky(viewLifecycleOwner) { isAutoConnect ->
                onAutoConnect(isAutoConnect)
            }
    }

    override fun requestData() {
        // Ad config is initialised only when the ad list is still empty, and the server list only
        // when no recent servers are known, so repeat calls do nothing.
        if (AdsRepository.getInstance().adList.isEmpty()) {
            context?.let {
                AdsSdk.initConfig()
            }
        }
        if (WireServerState.recentServers.isEmpty()) {
            context?.let { mainViewModel.initServerList(it) }
        }
    }

    private fun observeAdStatus() {
        LiveEventBus.get("key_ad_status", AdsConfig.AdEvent::class.java)
            .observe(viewLifecycleOwner) { adEvent -> onAdEvent(adEvent) }
    }

    private fun registerReceivers() {
        // The sort order is set to ascending here; updateState sets it to false whenever OpenVPN
        // reports NOPROCESS or CONNECTED.
        WireServerState.sortAscending = true
        VpnStatus.addStateListener(this)
        wireProxyReceiver = WireProxyReceiver()
        val filter = IntentFilter().apply {
            addAction("wp_broadcast")
            addAction("key_connect_time_broadcast")
            addAction("wp_stop_vpn")
        }
        context?.let {
            // RECEIVER_NOT_EXPORTED keeps other apps from sending these three actions; if context
            // is null the receiver stays unregistered and onDestroy's try absorbs the failing
            // unregister.
            registerReceiverCompat(
                it,
                wireProxyReceiver,
                filter,
                Context.RECEIVER_NOT_EXPORTED
            )
        }
        context?.let {
            bindVpnService(it)
        }
        // While already ON, the view model is not refreshed here.
        if (WireVPNConfig.proxyState != ON) {
            mainViewModel.refresh()
        }
    }

    private fun showOffUi() {
        binding?.statusText?.text = getString(R.string.cl)
        binding?.connectAnim?.show()
        // The connect animation plays frames 0 to 35 when off, 36 to 82 while connecting, and is
        // frozen on frame 86 once connected.
        binding?.connectAnim?.setMinAndMaxFrame(0, 35)
        binding?.connectAnim?.playAnimation()
        binding?.statusAnim?.show()
        binding?.statusAnim?.playAnimation()
    }

    private fun showConnectingUi() {
        binding?.statusText?.text = getString(R.string.ck)
        binding?.statusAnim?.cancelAnimation()
        binding?.statusAnim?.hide()
        binding?.connectAnim?.show()
        binding?.connectAnim?.setMinAndMaxFrame(36, 82)
        binding?.connectAnim?.playAnimation()
    }

    private fun showConnectedUi() {
        binding?.statusText?.text = getString(R.string.cj)
        binding?.statusAnim?.cancelAnimation()

        binding?.statusAnim?.hide()
        binding?.connectAnim?.show()

        binding?.connectAnim?.cancelAnimation()
        binding?.connectAnim?.setFrame(86)
    }

    private fun showDisconnectingUi() {
        binding?.statusText?.text = getString(R.string.cl)
        binding?.statusAnim?.cancelAnimation()

        binding?.statusAnim?.hide()

        // disconnectVpn is called with refresh false, so the state becomes OFF without a refresh
        // here; the report and the type 4 result page follow 800 ms later. Elapsed time is sent in
        // seconds, e.g. 125000 ms gives "125".
        lifecycleScope.launch {
            // This starts the 1500 ms window in which handleConnectClick ignores taps, so a fast
            // second tap does not reconnect during teardown.
            lastClickTime = System.currentTimeMillis()
            disconnectVpn(true, false)
            delay(800)
            reportConnectEvent(4, "${WireServerState.elapsedTime / 1000}")
            openStartProxyResultPage(4)
        }
    }

    private fun bindVpnService(context: Context) {
        try {
            val intent = Intent(context, OpenVPNService::class.java).apply {
                action = OpenVPNService.START_SERVICE
            }
            // BIND_AUTO_CREATE creates the service if needed; the binder arrives later and
            // asynchronously in vpnServiceConnection, so vpnServiceBinder may still be null right
            // after this.
            context.bindService(intent, vpnServiceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val vpnServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            vpnServiceBinder = IOpenVPNServiceInternal.Stub.asInterface(service)
        }

        override fun onServiceDisconnected(className: ComponentName) {
            vpnServiceBinder = null
        }
    }

    /**
     * Each handler goes through throttleClick; the node picker is guarded by proxy state, while
     * back and menu always navigate.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initClick() {
        binding?.let {
            it.connectButton.throttleClick {
                handleConnectClick()
            }

            it.backButton.throttleClick {
                navigate(findNavController(), R.id.sj)
            }

            it.chooseNodeView.throttleClick {
                // Traced cases: with isAdsDisabled false and state OFF or ON it navigates to the
                // node list; in DIS_ING it returns without navigating or toasting; in ING, or when
                // isAdsDisabled is true, it falls through to the toast.
                if (!AdsConfig.isAdsDisabled()) {
                    if (WireVPNConfig.proxyState != ING) {
                        if (WireVPNConfig.proxyState != DIS_ING) {
                            navigate(findNavController(), R.id.se)
                        }
                        return@throttleClick
                    }
                }
                showToast(R.string.ui)
            }

            it.menuButton.throttleClick {
                navigate(findNavController(), R.id.si)
            }
        }
    }

    private fun initBannerTimer() {
        if (bannerTimer == null) {
            // The interval is stored in seconds with a default of 20; values under 5 become 20. So
            // a stored 3 gives 20000 ms and 30 gives 30000 ms.
            val bannerTimeOutSecond = settingStore.decodeInt("key_refresh_home_time", 20).toLong()
            val bannerTimeOutMillis =
                (if (bannerTimeOutSecond < 5) 20L else bannerTimeOutSecond) * 1000
            bannerTimer = ShowBannerTimer(bannerTimeOutMillis)
        }
    }

    private fun handleConnectClick() {
        // Taps are ignored during DIS_ING and within 1500 ms after a disconnect began. A tap 4 s
        // after a connect started shows the toast, because 4000 < 10000.
        if (WireVPNConfig.proxyState != DIS_ING && System.currentTimeMillis() - lastClickTime > 1500) {
            if (System.currentTimeMillis() - connectStartTime < 10000) {
                showToast(R.string.ui)
                return
            }
            checkRegionAndConnect()
        }
    }


    /**
     * Cancelling the timeout here, once the connection is up, keeps connectTimeoutTimer from
     * tearing the connection down later; the broadcast carries connect_type 0.
     */
    @Synchronized
    private fun sendConnectInfoBroadcast() {
        connectTimeoutTimer.cancel()
        val intent = Intent("update_connect_info_broadcast").apply {
            putExtra("connect_type", 0)
        }
        context?.sendBroadcast(intent)
    }

    /**
     * stopOpenVpn decides whether the OpenVPN side is stopped as well; refresh is passed to stopProxy
     * and decides only whether the view model is refreshed. Proxy state is always OFF afterwards.
     */
    private fun disconnectVpn(stopOpenVpn: Boolean, refresh: Boolean = true) {
        // The stop broadcast and the stopFlag come before the state is set to OFF, so OpenVPN's
        // following reports are only mirrored.
        stopVpnAndProxy()
        stopProxy(refresh)
        if (stopOpenVpn) {
            try {
                context?.let {
                    ProfileManager.setConntectedVpnProfileDisconnected(it)
                    // With a binding, the VPN is stopped through it and the profile named
                    // "WireVPN" is removed; without one, the running service is stopped
                    // statically.
                    vpnServiceBinder?.apply {
                        stopVPN(true)
                        ProfileManager.getInstance(it)?.let { manager ->
                            manager.getProfileByName("WireVPN")?.let { p ->
                                manager.removeProfile(it, p)
                            }
                        }
                    } ?: OpenVPNService.stopRunningService()
                }
                // The notification switches to its not-connected form, which also posts the
                // activity notification again.
                serverName?.let { showNotification(it, false) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Registered as a property initialiser so it exists before the fragment starts, as the
     * Activity Result API requires. A denied or cancelled permission prompt does nothing.
     */
    private val vpnPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            connectWireProxy()
        }
    }

    private fun connectWireProxy() {
        // When isAdsDisabled is true, or during ING, a tap only shows the toast, so the ING branch
        // below has no effect on state.
        if (AdsConfig.isAdsDisabled() || WireVPNConfig.proxyState == ING) {
            showToast(R.string.ui)
            return
        }
        when (WireVPNConfig.proxyState) {
            OFF -> {
                AppLog.i("connectWireProxy----DISCONNECTED")
                // Clearing stopFlag lets the coming CONNECTED report take the full path in
                // updateState, with report, notification and ads.
                WireServerState.stopFlag = false
                WireServerState.startTime = "00:00:00"
                WireServerState.endTime = "00:00:00"
                WireServerState.totalBytes = 0
                WireVPNConfig.proxyState = ING
                mainViewModel.refresh()
                // 开始连接超时计时器
                connectTimeoutTimer.cancel()
                // Cancel before start restarts the full 60 s window on every new attempt.
                connectTimeoutTimer.start()
                connectStartTime = System.currentTimeMillis()
                startConnectProxy()
            }

            ON -> {
                // Disconnect is refused during the first 5 s of a connection, so a connection 3 s
                // old shows the toast and stays ON.
                if (WireServerState.elapsedTime < 5000) {
                    showToast(R.string.uj)
                    return
                }
                AppLog.i("connectWireProxy----CONNECTED")
                WireVPNConfig.proxyState = DIS_ING
                mainViewModel.refresh()
                // State becomes DIS_ING before the teardown in showDisconnectingUi, so
                // chooseNodeView and handleConnectClick ignore taps meanwhile.
                showDisconnectingUi()
            }

            ING -> {
                AppLog.i("connectWireProxy----CONNECTING")
            }

            else -> {
            }
        }
    }

    private fun startConnectProxy() {
        // The counters are reset here too, because updateState also calls this on RECONNECTING
        // without going through connectWireProxy.
        WireServerState.totalBytes = 0
        WireServerState.startTime = "00:00:00"
        WireServerState.endTime = "00:00:00"
        // A fresh MainScope is not tied to this fragment's lifecycle, so the config request keeps
        // running if the fragment is destroyed; the result arrives in serverSetListener.
        MainScope().launch {
            WireRepository.obtain().connectToServer(
                WireVpnApp.instance,
                serverSetListener
            )
        }
    }

    /**
     * -1 means no server has been chosen yet; observers use it to decide whether to load the
     * stored server.
     */
    private var serverId = -1L
    /**
     * connectionInfoStore holds the chosen server (id, name, country, ip, ping); settingStore
     * holds settings such as refresh time and region lists.
     */
    private val connectionInfoStore: MMKV = MMKV.mmkvWithID("wp_proxy_connection_info")
    private val settingStore: MMKV = MMKV.mmkvWithID("wp_proxy_setting")

    private val serverSetListener = object : ServerSetListener {
        override fun onResult(proxyType: Int?, file: String?, status: ServerSetListener.STATUS) {
            // The stored info server id is read only for the log line here.
            val infoServerId = connectionInfoStore.decodeString("key_info_server_id") ?: ""
            AppLog.d("CONFIG_STATUS: ---${status} ${infoServerId}", "TAG_startConnectProxy")
            when (status) {
                ServerSetListener.STATUS.SUCCESS -> {
                    connectFile = file
                    // A success without a connect file is handled like a failure: the user is sent to pick
                    // another node.
                    if (connectFile.isNullOrEmpty()) {
                        openChoosePage()
                    } else startOpenVpnIfConnecting(connectFile!!)
                }

                else -> {
                    // Any non-success status ends the attempt and sends the user to pick another
                    // node.
                    openChoosePage()
                }
            }
        }
    }

    private fun startOpenVpnIfConnecting(connectFile: String) {
        // A config that arrives after a timeout or a user disconnect is dropped, because the state
        // is then no longer ING.
        if (WireVPNConfig.proxyState != ING) {
            return
        }
        connectOpenVpnService(connectFile)
    }

    private fun openChoosePage() {
        lifecycleScope.launch {
            // After 3 s the VPN is fully stopped, and navigation is posted to the view, so nothing
            // happens if the view is already gone.
            delay(3000L)
            disconnectVpn(true)
            view?.post {
                navigate(findNavController(), R.id.se)
                toast("Please select another node and try again!")
            }
        }
    }

    /**
     * Type codes used here: 1 for connected with seconds taken, 3 for timeout or connecting
     * finished, 4 for disconnect with seconds connected. A missing info server id is sent as an
     * empty string.
     */
    private fun reportConnectEvent(type: Int, message: String) {
        var infoServerId = connectionInfoStore.decodeString("key_info_server_id")
        if (infoServerId.isNullOrEmpty()) {
            infoServerId = ""
        }
        WireApiCommon.logConnectStatus(
            WireVpnApp.instance,
            type,
            message,
            serverId.toString(),
            infoServerId
        )
    }

    private fun restoreServerInfo() {
        // When nothing is stored, serverId falls back to -1, so the serverList observer keeps
        // retrying the load.
        serverId = connectionInfoStore.decodeLong("key_server_nd_id", -1L)

        val name = connectionInfoStore.decodeString("key_server_nd_name")
        serverName = name
        serverName?.let {
            binding?.serverNameText?.text = it
            // The notification follows the current state: connected hides the activity
            // notification, any other state shows it.
            if (WireVPNConfig.proxyState == ON) {
                showNotification(it, true)
            } else {
                showNotification(it, false)
            }
        }

        val iso = connectionInfoStore.decodeString("key_server_nd_cty_iso")
        serverCountryIso = iso
        serverCountryIso?.let {
            binding?.ivServerFlag?.loadCountryFlag(it)
        }
    }

    /**
     * Exposes connectStartTime so connect durations can be computed from it, including in
     * WireProxyReceiver.
     */
    val lastStartTime: Long
        get() {
            return connectStartTime
        }

    /**
     * Copies the cached server (id, name, country, ip, ping) over the current selection in
     * connectionInfoStore, so restoreServerInfo and the connect request use it, then reconnects.
     */
    private fun restoreCachedServer() {
        val store = MMKV.mmkvWithID("wp_proxy_connection_info_cache")
        store?.let {
            serverId = it.decodeLong("key_server_nd_id")
            connectionInfoStore.encode("key_server_nd_id", serverId)

            val name = it.decodeString("key_server_nd_name")
            serverName = name
            connectionInfoStore.encode("key_server_nd_name", serverName)

            val iso = it.decodeString("key_server_nd_cty_iso")
            serverCountryIso = iso
            connectionInfoStore.encode("key_server_nd_cty_iso", serverCountryIso)
            connectionInfoStore.encode(
                "key_server_nd_ip",
                it.decodeString("key_server_nd_ip")
            )
            connectionInfoStore.encode(
                "key_server_ping",
                it.decodeString("key_server_ping")
            )
        }
        serverName?.let { showNotification(it, false) }
        restartConnect()
    }

    /**
     * The main notification is always posted or updated with the server name; the activity
     * notification is cancelled when connected and posted otherwise. Without a context nothing
     * happens.
     */
    private fun showNotification(city: String, isConnected: Boolean) {
        val context = context ?: return
        val notification = getWireActivityNotification(context, city)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(WIRE_NOTIFICATION_ID, notification)
        if (isConnected) {
            notificationManager.cancel(ACTIVITY_NOTIFICATION_ID)
        } else {
            notificationManager.notify(ACTIVITY_NOTIFICATION_ID, getActivityNotificationAppInfo(context))
        }
    }

    private fun onAdEvent(adEvent: AdsConfig.AdEvent) {
        when (adEvent.status) {
            // A newly loaded native ad is shown at once, unless isAdsDisabled returns true.
            LOAD_SUCCESS -> {
                if (adEvent.type == AD_NATIVE) {
                    if (AdsConfig.isAdsDisabled()) return
                    AppLog.d("LOAD_SUCCESS", "ADS_showNativeAd")
                    showNativeAd()
                }
            }
            SHOW_SUCCESS -> {
                if (adEvent.type == AD_NATIVE) {
                    binding?.nativeAdShimmer?.hideShimmer()
                    // While an interstitial ad is showing, the refresh timer is not restarted; the
                    // fullscreen flag is raised so the next showNativeAd call may fetch a new ad.
                    if (AdsConfig.isInnerAdShowing()) {
                        AppLog.d("InnerAd is showing!", "ADS_showNativeAd")
                        AdsConfig.setFullscreenEnabled(true)
                        return
                    }
                    // Cancel and start restart the full refresh interval from this successful
                    // show.
                    bannerTimer?.cancel()
                    bannerTimer?.start()
                    AppLog.d("showBannerTimer start", "ADS_showNativeAd")
                }
            }


            CLICK -> {
                if (adEvent.type == AD_NATIVE) {
                    // After a click the cached ad is dropped, so showNativeAd will not show the
                    // clicked ad again.
                    AdsConfig.setFullscreenEnabled(true)
                    clearCachedNativeAd()
                }
            }

            else -> {}
        }
    }


    /**
     * Runs for 45 s in 1 s ticks after a connect. Checks begin once less than 40000 ms remain, so
     * the first check is about 6 s in, at 39000 ms left.
     */
    private val adShowTimer: CountDownTimer =
        object : CountDownTimer(45000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                if (millisUntilFinished < 40000L) {
                    if (AdsConfig.isAdsDisabled()
                        && InterstitialManager.instance.needsConnectAdLoad()
                    ) {
                        // On an early match the result page opens at once and the timer stops, so
                        // onFinish does not open it a second time.
                        disableAdAndOpenResult()
                        cancel()
                    }
                }
            }

            override fun onFinish() {
                // At 45 s the result page opens only if isAdsDisabled is true.
                if (AdsConfig.isAdsDisabled()) {
                    disableAdAndOpenResult()
                }
            }
        }

    private fun disableAdAndOpenResult() {
        // Clearing interstitialEnabled keeps interstitials off until the next CONNECTED report
        // sets it true again.
        AdsConfig.interstitialEnabled = false
        openStartProxyResultPage(1)
    }


    private fun applyProxyState() {
        when (WireVPNConfig.proxyState) {
            // While ON, the user is asked through a dialog whether to reconnect; confirming
            // switches to the cached server, cancelling does nothing. When isAdsDisabled is true,
            // nothing happens.
            WireVPNConfig.ProxyState.ON -> {
                if (AdsConfig.isAdsDisabled()) return
                mainViewModel.preloadAd(activity, INNER_BACK)
                context?.let {
                    reconnectDialog(
                        it,
                        onPositive = OnConfirmListener {
                            restoreCachedServer()
                        },
                        onNegative = OnCancelListener {
                        }
                    )
                }
            }

            else -> {
                // 设置服务器信息
                serverId = connectionInfoStore.decodeLong("key_server_nd_id", -1L)
                serverName = connectionInfoStore.decodeString("key_server_nd_name")
                serverCountryIso = connectionInfoStore.decodeString("key_server_nd_cty_iso")

                // 显示通知
                serverName?.let {
                    showNotification(it, false)
                }
                // Off or in another state, it reconnects at once to the server stored in
                // connectionInfoStore.
                restartConnect()
            }
        }
    }

    private fun restartConnect() {
        // OpenVPN is stopped only if currently ON; refresh false means no view model refresh before
        // reconnecting.
        disconnectVpn(WireVPNConfig.proxyState == ON, false)
        checkRegionAndConnect()
    }


    private fun checkRegionAndConnect() {
        // A pending timeout from an earlier attempt is cancelled before the region check, which
        // may end without connecting.
        connectTimeoutTimer.cancel()
        val localeCountry = Locale.getDefault().country
        val curCountry = when {
            context != null -> ApiTool.getCountryCode(requireContext()).lowercase(Locale.getDefault())
            else -> ""
        }
        // The whitelist is matched as a substring against the device id; when no whitelist is
        // stored, "NA" is used. A match skips the blacklist check.
        val whiteList = settingStore.decodeString("key_white_cty") ?: "NA"
        if (whiteList.contains(ApiTool.userDevId)
        ) {
            requestVpnPermission()
        } else {
            //黑名单
            val blackList = settingStore.decodeString("key_black_cty")?.lowercase(Locale.getDefault()) ?: ""
            // Both the locale country and the country from ApiTool are checked, lowercased, as
            // substrings of the stored blacklist; an empty one (no region, no SIM) matches nothing.
            if ((localeCountry.isNotEmpty() && blackList.contains(localeCountry.lowercase(Locale.getDefault()))) ||
                (curCountry.isNotEmpty() && blackList.contains(curCountry))
            ) {
                // A blacklisted region only gets a toast; state and timers are left as they were.
                toast(getString(R.string.j3))
            } else {
                requestVpnPermission()
            }
        }
    }

    private fun requestVpnPermission() {
        val intent = try {
            // VpnService.prepare returns an intent only when the user still has to grant VPN
            // consent and null when it is already granted; an exception is treated like null, so
            // the connect proceeds.
            VpnService.prepare(context)
        } catch (e: Exception) {
            null
        }
        intent?.let {
            vpnPermissionLauncher.launch(it)
            return
        }
        // Reached only when no consent screen is needed; otherwise connectWireProxy runs from the
        // launcher callback on RESULT_OK.
        connectWireProxy()
    }

    private fun reconnectDialog(
        context: Context,
        onPositive: OnConfirmListener,
        onNegative: OnCancelListener
    ) {
        // Back presses and outside taps cannot close the dialog, so it ends only through one of
        // its buttons, after which autoDismiss closes it.
        XPopup.Builder(context)
            .autoDismiss(true)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .asCustom(
                DReConnect(context).setListeners(
                    onPositive,
                    onNegative
                )
            )
            .show()
    }

    private fun showNativeAd() {
        // When no ad may be shown, the shimmer is hidden only if no ad has been cached, so an ad
        // shown earlier stays visible.
        if (!AdShowCheck.canShow(AdPosition.NATIVE_HOME)) {
            if (nativeAdStyles == null) {
                binding?.nativeAdShimmer?.hide()
            }
            return
        }
        binding?.nativeAdShimmer?.show()
        binding?.nativeAdShimmer?.showShimmer(true)
        if (AdsConfig.isFullscreenEnabled()) {
            // Clearing the fullscreen flag lets only one fetch run at a time; on failure the flag
            // is raised again below.
            binding?.nativeAdShimmer?.let { shimmer ->
                AdsConfig.setFullscreenEnabled(false)
                bannerTimer?.cancel();
                val result = context?.let {
                    binding?.nativeAdView?.let { it1 ->
                        AdManager.getInstance().showAd(
                            it,
                            AdPosition.NATIVE_HOME,
                            it1,
                            ON == WireVPNConfig.proxyState
                        )
                    }
                } ?: run {
                    false
                }
                if (result) {
                    AppLog.d("homeNativeShow", "ADS_showNativeAd")
                    shimmer.show()
                    // A successful show caches the view's styles and ad for later re-display.
                    nativeAdStyles = binding?.nativeAdView?.getStyles()
                    nativeAd = binding?.nativeAdView?.getNativeAd()
                    return
                }
                AdsConfig.setFullscreenEnabled(true)
            }
        }
        binding?.nativeAdShimmer?.hideShimmer()
        // Fallback: the cached ad is shown again only when styles, ad and view all exist;
        // otherwise the shimmer is hidden if nothing was ever cached.
        nativeAdStyles?.let { styles ->
            nativeAd?.let { ad ->
                binding?.nativeAdView?.let { adView ->
                    adView.show()
                    adView.setStyles(styles)
                    adView.setNativeAd(ad)
                    return
                }
            }
        }
        if (nativeAdStyles == null) {
            binding?.nativeAdShimmer?.hide()
        }
    }

    private fun clearCachedNativeAd() {
        nativeAdStyles = null
        nativeAd = null
    }

    @SuppressLint("SetTextI18n")
    override fun updateByteCount(
        byteIn: Long,
        byteOut: Long,
        diffIn: Long,
        diffOut: Long
    ) {
        // Views are updated on the main dispatcher and only while resumed; the per-interval
        // differences are shown, not the totals.
        lifecycleScope.launch(Dispatchers.Main) {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                updateByteCountUi(diffIn, diffOut, this@WireHome)
            }
        }

    }

    override fun setConnectedVPN(uuid: String?) {

    }

    /**
     * Limits a connect attempt to 60 s; once ON is seen on a tick it cancels itself. When it runs
     * out, the VPN is stopped without a refresh, result page 3 opens, and the last OpenVPN state
     * is reported, for example "CONNECT_TIME_OUT: NOPROCESS" if no state ever arrived.
     */
    private val connectTimeoutTimer: CountDownTimer =
        object : CountDownTimer(60 * 1000L, 1 * 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                if (ON == WireVPNConfig.proxyState) {
                    cancel()
                }
            }

            override fun onFinish() {
                try {
                    disconnectVpn(true, false)
                    openStartProxyResultPage(3)
                    reportConnectEvent(3, "CONNECT_TIME_OUT: $lastStatus")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    /**
     * While the toast view is visible, new messages are dropped; each shown message hides after
     * 1500 ms.
     */
    private fun showToast(resId: Int) {
        binding?.toastView?.let { toast ->
            if (toast.visibility != View.GONE) return
            toast.setText(resId)
            toast.show()
            toast.postDelayed({ toast.hide() }, 1500)
        }
    }

    @Synchronized
    private fun stopVpnAndProxy() {
        connectTimeoutTimer.cancel()
        // The flag is set before the stop broadcast so that the NOPROCESS or CONNECTED state
        // OpenVPN reports next takes the stopFlag branch in updateState, which updates state only and
        // skips reporting, notifications and ad timers.
        WireServerState.stopFlag = true
        val stopIntent = Intent("connect_stop")
        context?.sendBroadcast(stopIntent)
    }

    /**
     * Launching in lifecycleScope cancels the work if the fragment is destroyed first; the work is
     * done by the two-argument openStartProxyResultPage with this fragment.
     */
    private fun openStartProxyResultPage(type: Int) {
        lifecycleScope.launch {
            openStartProxyResultPage(type, this@WireHome)
        }
    }

    /**
     * Same pattern: the start runs in lifecycleScope and the work goes to the two-argument
     * connectOpenVpnService.
     */
    private fun connectOpenVpnService(connectFile: String) {
        lifecycleScope.launch {
            connectOpenVpnServiceWork(connectFile, this@WireHome)
        }
    }

    private fun connectOpenVpnServiceWork(connectFile: String, wireHome: WireHome) {
        connectOpenVpnService(connectFile, wireHome)
    }

    private fun updateByteCountUi(diffIn: Long, diffOut: Long, home: WireHome) {
        // The byte counts go to the updateByteCount taking outBytes, inBytes and home, not to the
        // listener override of this class.
        updateByteCount(outBytes = diffOut, inBytes = diffIn, home = home)
    }

    private fun stopProxy(refresh: Boolean) {
        // refresh true also refreshes the view model so observers see OFF.
        WireVPNConfig.proxyState = OFF
        if (refresh) {
            mainViewModel.refresh()
        }
    }

    private fun onAutoConnect(autoConnect: Boolean) {
        // Only a true event acts; false is ignored.
        if (!autoConnect) return
        applyProxyState()
    }


    /**
     * The report type is passed under "wp_extra_report_type"; navigation errors are swallowed, so
     * a failed navigation leaves the user on this screen.
     */
    private fun navigateToReport(@IdRes navigationAction: Int, navigationType: Int) {
        try {
            navigateWithArgs(
                findNavController(),
                navigationAction,
                bundleOf("wp_extra_report_type" to navigationType)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Gives code outside the class access to these private members for a given WireHome instance.
     */
    companion object {
        fun getBinding(home: WireHome): WfMainBinding? = home.binding
        fun getVpnResultLauncherFor(home: WireHome) = home.vpnPermissionLauncher
        fun openChoosePageFor(home: WireHome) = home.openChoosePage()
        fun getMainViewModelFor(home: WireHome): MainViewModel = home.mainViewModel
        fun navigateToReportFor(home: WireHome, @IdRes navigationAction: Int, navigationType: Int) =
            home.navigateToReport(navigationAction, navigationType)
        fun showConnectedUi(home: WireHome) = home.showConnectedUi()
    }

    //-----------------------------------OPENVPN---------------------------------------//
    override fun updateState(
        state: String?,
        logmessage: String?,
        localizedResId: Int,
        level: ConnectionStatus?,
        intent: Intent?
    ) {
        // Mirrors OpenVPN states into proxyState. Only NOPROCESS, RECONNECTING and CONNECTED are
        // acted on, and a raised stopFlag means the change came from this fragment's own stop.
        AppLog.d("OP_STATUS-----${state} $logmessage", "TAG_updateState")
        if (state == null) return
        when (state) {
            "NOPROCESS" -> {
                // After an own stop, the state goes to OFF with a refresh; otherwise a NOPROCESS
                // while ON means the connection dropped, so the ad timer is cancelled and the
                // state set to OFF. NOPROCESS while ING changes nothing here.
                if (WireServerState.stopFlag) {
                    WireServerState.sortAscending = false
                    stopProxy(true)
                } else {
                    AppLog.d("===> NOPROCESS <=== ${WireVPNConfig.proxyState}", "TAG_updateState")
                    if (ON == WireVPNConfig.proxyState) {
                        adShowTimer.cancel()
                        stopProxy(true)
                    }
                }
            }

            "RECONNECTING" -> {
                // During a connect attempt, a reconnect by OpenVPN requests a fresh config from
                // the server.
                if (ING == WireVPNConfig.proxyState) {
                    startConnectProxy()
                }
            }

            "CONNECTED" -> {
                // With stopFlag raised, only the state is set to ON, and nothing is reported or
                // shown.
                if (WireServerState.stopFlag) {
                    WireServerState.sortAscending = false
                    WireVPNConfig.proxyState = ON
                } else {
                    AppLog.d("===> CONNECTED", "TAG_updateState")
                    AdsConfig.interstitialEnabled = true
                    WireVPNConfig.proxyState = ON
                    sendConnectInfoBroadcast()
                    serverName?.let { showNotification(it, true) }
                    // Elapsed seconds since the attempt began, for example 7300 ms gives "7".
                    reportConnectEvent(1, "${(System.currentTimeMillis() - lastStartTime) / 1000}")
                    // 数据上报:原生连接成功上报
                    mainViewModel.loadAdByType(NATIVE_CONNECTED_REPORT, AD_NATIVE)
                    mainViewModel.loadAdByType(INNER_CONNECTED_ENTER, AD_INTERSTITIAL)

                    // When the connected interstitial may be shown, adShowTimer waits for it;
                    // otherwise the result page opens at once.
                    if (AdShowCheck.canShow(INNER_CONNECTED_ENTER)) {
                        adShowTimer.start()
                    } else {
                        disableAdAndOpenResult()
                    }
                }
            }
        }
        // Every non-null state is recorded, including ones not handled above, so the timeout
        // report shows the latest one.
        lastStatus = state
    }
}
