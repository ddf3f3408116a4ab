/*
 * Holds the main screen's observable state and passes ad requests, server-list loading and latency
 * tests on to shared singletons. Server lists come from the repository callback or from
 * updateServerList and are posted to serverList. Proxy state and status text are read from
 * WireVPNConfig and WireServerState only when refresh or refreshStatusText is called.
 * testSpeedServerList pings each recent server that has a host, writes each delay onto its item,
 * stores sorted and unsorted copies in WireServerState and then signals speedTestFinished. Every
 * ad call passes whether the proxy is currently ON.
 */
package com.pelsavex.network.wire.ui.vm

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.pelsavex.network.wire.admob.AdsSdk
import com.pelsavex.network.wire.admob.base.AdsConfig
import com.pelsavex.network.wire.admob.guanli.AdManager
import com.pelsavex.network.wire.admob.guanli.InterstitialManager
import com.pelsavex.network.wire.api.WireRepository
import com.pelsavex.network.wire.api.data.ServerNames
import com.pelsavex.network.wire.api.data.WireServerAbout
import com.pelsavex.network.wire.base.BaseViewModel
import com.pelsavex.network.wire.base.WireVpnApp
import com.pelsavex.network.wire.config.WireVPNConfig
import com.pelsavex.network.wire.config.WireVPNConfig.ProxyState
import com.pelsavex.network.wire.util.ext.logDebug
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import unnamed.appScope
import unnamed.ListUtil
import unnamed.ServerListCallback
import unnamed.WireServerState

class MainViewModel : BaseViewModel() {

    /**
     * 服务器列表
     */
    val serverList = MutableLiveData<List<WireServerAbout<ServerNames>>>()

    /**
     * 代理开关
     */
    val proxyState = MutableLiveData<ProxyState>()

    /**
     * 服务器状态
     */
    val statusText = MutableLiveData<String>()

    /**
     * 测速完成
     */
    val speedTestFinished = MutableLiveData<Boolean>()

    fun loadAdByType(adPosition: AdsConfig.AdPosition, adType: AdsConfig.AdType) {
        // Launched in viewModelScope, so the request is tied to this view model's lifetime; the
        // application instance is passed rather than an activity.
        viewModelScope.launch {
            AdsSdk.preloadAd(WireVpnApp.instance, adPosition, adType, WireVPNConfig.proxyState == ProxyState.ON)
        }
    }

    fun initServerList(context: Context) {
        // Launched in appScope, so loading is not tied to this view model's lifetime; a null
        // server list leaves serverList unchanged.
        appScope.launch {
            WireRepository.obtain().initServerList(context, object : ServerListCallback {
                override fun onServers(servers: List<WireServerAbout<ServerNames>>?) {
                    if (servers != null) {
                        serverList.postValue(ListUtil.copy(servers))
                    }
                }

                override fun onComplete() {

                }

            })
        }
    }

    fun showAd(
        activity: Activity?,
        adPosition: AdsConfig.AdPosition,
    ): Boolean {
        // Returns false without calling the manager when activity is null; otherwise returns what
        // tryShowOrLoad reports.
        return activity?.let {
            InterstitialManager.instance.tryShowOrLoad(activity, adPosition, WireVPNConfig.proxyState == ProxyState.ON)
        } ?: false
    }

    fun preloadAd(
        activity: Activity?,
        adPosition: AdsConfig.AdPosition,
    ): Boolean {
        return activity?.let {
            InterstitialManager.instance.tryShowOrLoad(activity, adPosition, WireVPNConfig.proxyState == ProxyState.ON)
        } ?: false
    }

    /** Loads the native ad for this position, so the page opened next can show it. */
    fun showNativeAd(activity: Activity?, adPosition: AdsConfig.AdPosition) {
        activity?.let { AdManager.getInstance().preloadAd(it, adPosition, WireVPNConfig.proxyState == ProxyState.ON) }
    }

    fun updateServerList(list: List<WireServerAbout<ServerNames>>) {
        // postValue works off the main thread; if several posts arrive before the main thread
        // runs, observers see only the last list.
        this.serverList.postValue(ListUtil.copy(list))
    }

    fun refresh() {
        proxyState.postValue(WireVPNConfig.proxyState)
    }

    fun refreshStatusText() {
        statusText.postValue(WireServerState.speedText)
    }

    /**
     * 测试当前服务器列表
     */
    fun testSpeedServerList() {
        // With no recent servers nothing is pinged and speedTestFinished is never posted.
        if (WireServerState.recentServers.isEmpty()) return
        appScope.launch {
            var target = 0;
            var success = 0;
            val tasks = ArrayList<Deferred<Int>>()
            for (item in WireServerState.recentServers) {
                val host = item.serverIp
                // Servers with a null serverIp are skipped and not counted in target, so they keep
                // their old delay and do not hold back completion.
                if (host != null) {
                    target += 1;
                    val task = this.async {
                        item.delay = pingServer(host)
                        1
                    }
                    tasks.add(task)
                }
            }
            // All tasks are started before the first await. Each finished task adds 1, and
            // pingServer catches its own exceptions, so success reaches target once every task has
            // returned.
            tasks.forEach {
                success += it.await()
            }
            if (target == success) {
                // favoriteServers keeps the original order, while allServers gets a copy sorted
                // ascending by delay, so servers left at the fallback 460 sort after any measured
                // below it.
                WireServerState.favoriteServers = ArrayList(WireServerState.recentServers)
                //排序后再存入
                val sortedList = ArrayList(WireServerState.recentServers)
                if (sortedList.size > 1) {
                    sortedList.sortWith { o1, o2 ->
                        o1.delay.compareTo(o2.delay)
                    }
                }
                WireServerState.allServers = sortedList
                speedTestFinished.postValue(true)
            }
        }
    }


    /**
     * 测试延时
     */
    private fun pingServer(host: String?): Int {
        // Fallback delay, returned when ping fails or prints no summary line.
        var result = 460
        var p: Process? = null
        try {
            // Three probes one second apart, each waiting up to 3 seconds, so this call blocks for
            // several seconds and must run off the main thread.
            p = Runtime.getRuntime().exec(arrayOf("ping", "-c", "3", "-i", "1", "-W", "3", "$host"))
            val br = BufferedReader(InputStreamReader(p.inputStream))
            var data: String? = null;
            data = br.readLine()
            while (data != null) {
                // For the summary "rtt min/avg/max/mdev = 10.1/23.4/30.2/5.0 ms", the first "/"
                // after "=" follows 10.1 and the next "." is inside 23.4, so the result is the
                // whole-millisecond average 23.
                if (data.contains("min/avg/max")) {
                    val startIndex = data.indexOf("=")
                    val midIndex = data.indexOf("/", startIndex)
                    val endIndex = data.indexOf(".", midIndex)
                    result = data.substring(midIndex + 1, endIndex).toInt()
                    break
                }
                data = br.readLine()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Ends the ping and closes its streams.
            p?.destroy()
        }
        logDebug("test end $host === $result")
        return result;
    }
}
