/*
 * Failure report screen whose title and message depend on the report type passed in its arguments.
 * It also has an optional native ad slot, a contact link and an auto-connect action. When the ad
 * position may show, the slot displays a shimmer placeholder and requests an ad at start.
 * observeData then listens on the ad status bus, retrying the native ad on each load success and
 * clearing the pending flag once one is shown. Auto-connect posts true on the "wire_auto_connect"
 * bus before leaving the screen.
 */
package com.pelsavex.network.wire.ui.fragment

import android.view.View
import androidx.navigation.fragment.findNavController
import com.jeremyliao.liveeventbus.LiveEventBus
import com.pelsavex.network.wire.R
import com.pelsavex.network.wire.admob.base.AdsConfig
import com.pelsavex.network.wire.admob.guanli.AdManager
import com.pelsavex.network.wire.admob.guanli.AdShowCheck
import com.pelsavex.network.wire.base.BaseFragment
import com.pelsavex.network.wire.config.WireVPNConfig
import unnamed.WfFailedBinding
import unnamed.hide
import unnamed.navigateTo
import unnamed.setOnThrottledClick
import unnamed.show
import unnamed.viewBinding

class WfFailed : BaseFragment() {
    val viewBind by viewBinding(WfFailedBinding::bind)
    /**
     * Stays true until a native SHOW_SUCCESS event arrives, and while it is true loadNativeAd
     * keeps asking AdManager to show an ad.
     */
    var nativeAdPending = true
    /**
     * Null when the fragment has no arguments, and a missing key yields 0, so both cases fall to
     * the else branch below.
     */
    val pageType by lazy {
        arguments?.getInt("wp_extra_report_type", 0)
    }

    override fun lazyInitView() {
        (if (AdShowCheck.canShow(AdsConfig.AdPosition.NATIVE_CONNECTED_REPORT)) {
            viewBind.layoutAdview.show()
            viewBind.layoutAdview.showShimmer(true)
            true
        } else {
            viewBind.layoutAdview.hide()
            false
        }).also { it -> if (it) loadNativeAd() }

        // Only type 2 gets its own strings, and every other value, including 0 and null, uses the
        // default pair.
        when (pageType) {
            2 -> {
                viewBind.tvTitle.setText(R.string.h4)
                viewBind.tvMessage.setText(R.string.h2)
            }

            else -> {
                viewBind.tvTitle.setText(R.string.h5)
                viewBind.tvMessage.setText(R.string.h3)
            }
        }

        viewBind.ivBack.setOnThrottledClick { fBack() }
        viewBind.tvContact.setOnThrottledClick {
            findNavController().navigateTo(R.id.sh)
        }

        viewBind.tvAutoConnect.setOnThrottledClick {
            LiveEventBus.get<Boolean>("wire_auto_connect").post(true)
            fBack()
        }
    }

    override fun requestData() {
    }

    override fun observeData() {
        observeAdStatus()
    }

    override fun layoutView(): View {
        return getLayoutView(R.layout.dt)
    }

    override fun fBack() {
        findNavController().popBackStack()
    }

    fun observeAdStatus() {
        LiveEventBus.get("key_ad_status", AdsConfig.AdEvent::class.java)
            .observe(viewLifecycleOwner) { event ->
                when (event.status) {
                    AdsConfig.AdStatus.LOAD_SUCCESS ->
                        if (event.type == AdsConfig.AdType.AD_NATIVE) loadNativeAd()

                    AdsConfig.AdStatus.SHOW_SUCCESS -> {
                        if (event.type == AdsConfig.AdType.AD_NATIVE) {
                            nativeAdPending = false
                            viewBind.layoutAdview.hideShimmer()
                        }
                    }

                    else -> {}
                }
            }
    }

    /**
     * Requests display into adTemplate only while nativeAdPending is set and a context exists,
     * passing whether the proxy state is ON. Every call shown leaves force false.
     */
    fun loadNativeAd(force: Boolean = false) {
        if (nativeAdPending) {
            context?.let { ctx ->
                AdManager.getInstance().showAd(
                    ctx,
                    AdsConfig.AdPosition.NATIVE_CONNECTED_REPORT,
                    viewBind.adTemplate,
                    WireVPNConfig.proxyState == WireVPNConfig.ProxyState.ON,
                    force
                )
            }
        }
    }
}
