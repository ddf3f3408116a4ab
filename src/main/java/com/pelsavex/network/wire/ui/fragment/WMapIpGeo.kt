/*
 * Shows the IP address, country, region and coordinates from a geo-IP lookup, with a map centred
 * on those coordinates that does not respond to touch. When the fragment lazily builds its view,
 * it first adds a WebView to the map container, then reads the saved server IP and passes it to
 * the repository lookup. The lookup callback fills the text views and loads the map URL into the
 * WebView. initWebView must run before initViewData, because the callback loads a map only if the
 * WebView already exists. Leaving the page may show an ad first.
 */
package com.pelsavex.network.wire.ui.fragment

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.tencent.mmkv.MMKV
import com.pelsavex.network.wire.R
import com.pelsavex.network.wire.admob.base.AdsConfig
import com.pelsavex.network.wire.api.WireRepository
import com.pelsavex.network.wire.api.data.SGeoIpData
import com.pelsavex.network.wire.base.BaseFragment
import com.pelsavex.network.wire.config.WireVPNConfig
import com.pelsavex.network.wire.databinding.WfMapBinding
import com.pelsavex.network.wire.ui.vm.MainViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.GeoIpCallback
import unnamed.clickThrottle
import unnamed.loadCountryFlag
import unnamed.viewBind

class WMapIpGeo : BaseFragment() {
    val viewBind by viewBind(WfMapBinding::bind)
    private var webView: WebView? = null
    private val viewModel by activityViewModels<MainViewModel>()
    /**
     * The %s is filled with "latitude,longitude" in initViewData, while the zoom level stays
     * fixed.
     */
    private val mapUrlTemplate = "https://www.google.com/maps/@?api=1&map_action=map&center=%s&zoom=12"


    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    fun initWebView() {
        try {
            // With no attached context the WebView stays null, and every later map step is
            // skipped.
            webView = context?.let { WebView(it) }
            webView?.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            webView?.settings?.javaScriptEnabled = true
            webView?.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)

                    // Filter non-target element
                    webView?.evaluateJavascript(
                        "javascript:setTimeout(" +
                                "function(){" +
                                "document.querySelectorAll('body>div>div').forEach(" +
                                    "function(value){" +
                                        "if(value.className != 'map')" +
                                        "{value.style.display='none'}" +
                                        "else{" +
                                            "value.style.display='block';" +
                                            "value.style.transform='none';" +
                                            "value.style.maxWidth='none';" +
                                            "value.style.maxHeight='none';" +
                                        "}" +
                                    "}" +
                                ")" +
                        "}," +
                        "500" +
                        ");"
                    ) {}

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Without a WebView (creating it failed) the page shows its texts with no map.
        webView?.let { viewBind.mapContainer.addView(it) }

        // Every touch is consumed, so the map cannot be panned or zoomed.
        webView?.setOnTouchListener { v, event ->
            return@setOnTouchListener consumeTouch(v, event)
        }
    }

    /**
     * Returns true for any view and event.
     */
    private fun consumeTouch(v: View, event: MotionEvent): Boolean {
        return true
    }

    override fun layoutView(): View {
        return getLayoutView(R.layout.wf_map)
    }

    override fun lazyInitView() {
        // Must come before initViewData so the lookup callback finds a WebView to load the map
        // into.
        initWebView()

        initViewData()

        viewBind.ivBack.clickThrottle { fBack() }
    }

    override fun observeData() {}

    override fun requestData() {}

    override fun fBack() {
        // An ad is tried only when the proxy state is not ING. If showAd returns true, the pop
        // waits 1500 ms in lifecycleScope, which is cancelled if the fragment's lifecycle is
        // destroyed first. Otherwise the pop happens at once.
        if (WireVPNConfig.proxyState != WireVPNConfig.ProxyState.ING &&
            viewModel.showAd(activity, AdsConfig.AdPosition.INNER_BACK)) {
            lifecycleScope.launch {
                delay(1500)
                findNavController().popBackStack()
            }
        }else{
            findNavController().popBackStack()
        }

    }

    fun initViewData() {
        // A missing saved IP becomes an empty string.
        val mmkv = MMKV.mmkvWithID("wp_proxy_connection_info")
        var ip = mmkv.decodeString("key_server_ip") ?: ""
        // The saved IP is used only while the proxy is ON; in any other state an empty IP is
        // passed to the lookup.
        if (WireVPNConfig.proxyState != WireVPNConfig.ProxyState.ON) {
            ip = ""
        }

        lifecycleScope.launch {
            context?.let { context ->
                WireRepository.obtain().getIpInfo(
                    context,
                    ip,
                    object : GeoIpCallback {
                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(data: SGeoIpData?) {
                            // Null data leaves every view unchanged.
                            data?.let {
                                lifecycleScope.launch {
                                    // The block reruns each time the fragment reaches RESUMED, so
                                    // the texts and the map are set again on every resume.
                                    repeatOnLifecycle(Lifecycle.State.RESUMED){
                                        it.ip?.let { address ->
                                            viewBind.tvIp.text = "IP: $address"
                                        }
                                        viewBind.tvCountry.text = it.country
                                        viewBind.tvLatitude.text = it.latitude
                                        viewBind.tvLongitude.text = it.longitude
                                        // Falls back to the country when the region is null or
                                        // empty.
                                        viewBind.tvRegion.text = if (it.region.isNullOrEmpty()) it.country else it.region

                                        it.country_code?.let { code->
                                            loadCountryFlag(viewBind.ivServerIcon, code)
                                        }

                                        webView?.let{ view ->
                                            val url = String.format(mapUrlTemplate, it.latitude + "," + it.longitude)
                                            view.loadUrl(url)
                                        }
                                    }
                                }
                            }
                        }
                    })
            }
        }

    }

}
