/*
 * Lets the user pick a VPN server from a two-column grid and stores the pick so another screen can
 * connect to it. The grid shows whatever MainViewModel.serverList emits, and the fragment decides
 * which ServerCache list to push into it: favoriteServers in DEFAULT, allServers in SORTED, and
 * recentServers as the fallback. A speed test runs only while the proxy is not ON and
 * recentServers has entries. It sets loadPending until speedTestFinished reports true, which then
 * re-runs sortServerList. Picking a server writes it to one of two MMKV stores, chosen by proxy
 * state, posts an auto-connect event and pops back.
 */
package com.pelsavex.network.wire.ui.fragment

import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mmkv.MMKV
import com.pelsavex.network.wire.R
import com.pelsavex.network.wire.admob.base.AdsConfig
import com.pelsavex.network.wire.api.data.ServerNames
import com.pelsavex.network.wire.api.data.WireServerAbout
import com.pelsavex.network.wire.base.BaseFragment
import com.pelsavex.network.wire.config.WireVPNConfig
import com.pelsavex.network.wire.ui.vm.MainViewModel
import com.pelsavex.network.wire.util.FragmentViewBindingDelegate
import com.pelsavex.network.wire.util.ext.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.WireServerState as ServerCache
import unnamed.WfServersBinding
import unnamed.gone
import unnamed.showError
import unnamed.throttleClick
import unnamed.visible

class SFChoose : BaseFragment() {

    /**
     * Wherever this fragment picks a list, DEFAULT shows favoriteServers and SORTED shows
     * allServers.
     */
    enum class State {
        DEFAULT,
        SORTED
    }

    private val viewBind by FragmentViewBindingDelegate(this, WfServersBinding::bind)
    private val mainViewModel by activityViewModels<MainViewModel>()

    /**
     * Becomes true only after all five MMKV writes and the event post succeed; any exception
     * leaves it false, so the error is shown and the screen stays.
     */
    var serverSaved: Boolean = false
    var state = State.DEFAULT;
    var adapter: ServerAdapter? = null

    /**
     * True from the start of a speed test until speedTestFinished emits true; while it is set,
     * sort clicks and reloadServers do nothing.
     */
    var loadPending = false

    /** The one resumed-state collector sortServerList keeps; a new sort replaces it. */
    private var sortJob: Job? = null

    private fun onServerClick(mAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        // Reads by position from the adapter's current data, so the item matches what the grid
        // shows; the cast is unchecked.
        val serverAbout = mAdapter.data[i] as WireServerAbout<ServerNames>
        saveServer(serverAbout)
    }

    override fun layoutView(): View = getLayoutView(R.layout.e0)

    override fun lazyInitView() {
        showLoading()
        adapter =
            ServerAdapter().apply { setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, i: Int -> onServerClick(adapter, view, i) } }
        viewBind.rvServers.layoutManager = GridLayoutManager(context, 2)
        viewBind.rvServers.adapter = adapter

        // The speed/reload button is hidden only when the proxy is OFF; it stays visible for ON
        // and ING.
        if (WireVPNConfig.proxyState == WireVPNConfig.ProxyState.OFF) viewBind.ivSpeed.gone()
        else viewBind.ivSpeed.visible()

        initClick()
    }

    override fun observeData() {
        // Each emission replaces the whole grid and closes the loading overlay, including lists
        // pushed by sort and reload below.
        mainViewModel.serverList.observe(viewLifecycleOwner) {
            hideLoading()
            adapter?.setList(it)
        }
        mainViewModel.speedTestFinished.observe(viewLifecycleOwner) {
            // False emissions are ignored; only completion clears loadPending and re-sorts.
            if (!it) return@observe
            LogUtil.logDebug("SPEED: Done")
            loadPending = false
            sortServerList()
        }
    }

    override fun requestData() {
        // With cached recentServers, one of the cached lists is shown without a fetch; otherwise
        // the view model builds the list from scratch.
        if (ServerCache.recentServers.isNotEmpty()) applyServerList()
        else context?.let { mainViewModel.initServerList(it) }
    }

    private fun saveServer(about: WireServerAbout<ServerNames>) {
        try {
            // The store follows the proxy state at click time: ON writes to the cache store, while
            // OFF or ING writes to the other one.
            val mmkvWithID = if (WireVPNConfig.proxyState == WireVPNConfig.ProxyState.ON) {
                MMKV.mmkvWithID("wp_proxy_connection_info_cache")
            } else {
                MMKV.mmkvWithID("wp_proxy_connection_info")
            }
            mmkvWithID.encode("key_server_nd_id", about.id)
            mmkvWithID.encode("key_server_nd_name", about.serverNames?.en)
            mmkvWithID.encode("key_server_nd_cty_iso", about.enSimpleName)
            mmkvWithID.encode("key_server_nd_ip", about.serverIp)
            mmkvWithID.encode("key_server_ping", about.delay)
            serverSaved = true
            // Posted only after every write has succeeded, so a listener finds the new server
            // already stored.
            LiveEventBus.get<Boolean>("wire_auto_connect")
                .post(true)

        } catch (e: Exception) {
            serverSaved = false
        }

        if (serverSaved) findNavController().popBackStack()
        else showError(getString(R.string.sf))
    }

    private fun initClick() {
        viewBind.ivBack.throttleClick {
            fBack()
        }
        viewBind.ivSpeed.throttleClick {
            reloadServers()
        }
        viewBind.flLoading.throttleClick {
            // Consumes clicks on the loading overlay.
        }
        viewBind.ivSort.throttleClick {
            // Ignored during a speed test so the list is not swapped while results are pending.
            if (loadPending) return@throttleClick

            // Example: in DEFAULT with allServers non-empty, a click switches to SORTED and shows
            // allServers. A second click with favorites non-empty returns to DEFAULT. If the
            // needed list is empty, the state stays, recentServers is shown and sortServerList
            // decides what follows.
            if (ServerCache.allServers.isNotEmpty() && state == State.DEFAULT) {
                state = State.SORTED
                mainViewModel.updateServerList(ServerCache.allServers)
            } else if (ServerCache.favoriteServers.isNotEmpty() && state == State.SORTED) {
                state = State.DEFAULT
                mainViewModel.updateServerList(ServerCache.favoriteServers)
            } else {
                mainViewModel.updateServerList(ServerCache.recentServers)
                sortServerList()
            }
        }
    }

    override fun fBack() {
        // No ad is tried while connecting (ING). When showAd reports true, popping back waits 1500
        // ms.
        if (WireVPNConfig.proxyState != WireVPNConfig.ProxyState.ING && mainViewModel.showAd(
                activity,
                AdsConfig.AdPosition.INNER_BACK
            )
        ) {
            lifecycleScope.launch {
                delay(1500)
                findNavController().popBackStack()
            }
        } else findNavController().popBackStack()
    }

    private fun hideLoading() {
        viewBind.flLoading.gone()
        viewBind.loadingView.stop()
    }

    private fun showLoading() {
        viewBind.loadingView.start()
        viewBind.flLoading.visible()
    }

    private fun sortServerList() {
        if (ServerCache.favoriteServers.isNotEmpty()) {
            // Cancelling the previous job keeps a single collector; otherwise older ones would
            // also re-push lists on every resume.
            sortJob?.cancel()
            sortJob = lifecycleScope.launch {
                // The block runs again each time the fragment returns to RESUMED, so after coming
                // back from another screen the list is re-pushed for the current state.
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    withContext(Dispatchers.Main) {
                        if (state == State.SORTED)
                            mainViewModel.updateServerList(ServerCache.allServers)
                        else mainViewModel.updateServerList(ServerCache.favoriteServers)
                        hideLoading()
                    }
                }
            }
        } else if (ServerCache.recentServers.isNotEmpty()) {
            reloadServers()
        }
    }

    private fun reloadServers(showLoading: Boolean = true) {
        if (loadPending) return
        // With the proxy ON no speed test runs, and recentServers is shown as is.
        if (WireVPNConfig.proxyState == WireVPNConfig.ProxyState.ON)
            mainViewModel.updateServerList(ServerCache.recentServers)
        else {
            if (showLoading) showLoading()
            loadServersOrFetch()
        }
    }

    private fun loadServersOrFetch() {
        if (ServerCache.recentServers.isNotEmpty()) {
            // Set before the test starts so clicks made while it runs are already blocked.
            loadPending = true
            mainViewModel.testSpeedServerList()
        } else context?.let { mainViewModel.initServerList(it) }
    }

    private fun applyServerList() {
        if (ServerCache.favoriteServers.isNotEmpty() && state == State.DEFAULT)
            mainViewModel.updateServerList(ServerCache.favoriteServers)
        else if (ServerCache.allServers.isNotEmpty() && state == State.SORTED) {
            mainViewModel.updateServerList(ServerCache.allServers)
        } else {
            mainViewModel.updateServerList(ServerCache.recentServers)
            // Only with the proxy OFF does a background reload start, and it runs without the
            // overlay.
            if (WireVPNConfig.proxyState == WireVPNConfig.ProxyState.OFF)
                reloadServers(false)
        }
    }
}
