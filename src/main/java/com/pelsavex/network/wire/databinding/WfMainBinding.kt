/*
 * Resolves the home screen's views by id once, when bind runs, and holds them as non-null fields;
 * a missing id makes bind throw. The class holds only these references and no state of its own.
 */
package com.pelsavex.network.wire.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.facebook.shimmer.ShimmerFrameLayout
import com.pelsavex.network.wire.R
import com.pelsavex.network.wire.admob.adview.TemplateView

/** Binding for R.layout.dv, the home screen. */
class WfMainBinding private constructor(val root: View) {
    val statusText: TextView = root.findViewById(R.id.status_text)
    val statusInfoText: TextView = root.findViewById(R.id.status_info_text)
    /**
     * Two separate Lottie views: one under the connect id and one under the status id.
     */
    val connectAnim: LottieAnimationView = root.findViewById(R.id.connect_anim)
    val statusAnim: LottieAnimationView = root.findViewById(R.id.status_anim)
    val nativeAdShimmer: ShimmerFrameLayout = root.findViewById(R.id.native_ad_shimmer)
    /**
     * The layout must declare TemplateView at this id, or the cast fails at bind; it is filled
     * through setNativeAd.
     */
    val nativeAdView: TemplateView = root.findViewById(R.id.native_ad_view)
    val toastView: TextView = root.findViewById(R.id.toast_view)
    /**
     * A FrameLayout container, so the click target is the whole frame and not a Button.
     */
    val connectButton: FrameLayout = root.findViewById(R.id.connect_button)
    val backButton: ImageView = root.findViewById(R.id.back_button)
    val chooseNodeView: LinearLayout = root.findViewById(R.id.choose_node_view)
    val menuButton: ImageView = root.findViewById(R.id.menu_button)
    val serverNameText: TextView = root.findViewById(R.id.server_name_text)
    val ivServerFlag: ImageView = root.findViewById(R.id.iv_server_flag)
    /**
     * Each traffic figure is split across a value view and a unit view that are set separately.
     */
    val tvSentValue: TextView = root.findViewById(R.id.tv_sent_value)
    val tvSentUnit: TextView = root.findViewById(R.id.tv_sent_unit)
    val tvReceivedValue: TextView = root.findViewById(R.id.tv_received_value)
    val tvReceivedUnit: TextView = root.findViewById(R.id.tv_received_unit)

    companion object {
        @JvmStatic
        fun bind(view: View): WfMainBinding = WfMainBinding(view)
    }
}
