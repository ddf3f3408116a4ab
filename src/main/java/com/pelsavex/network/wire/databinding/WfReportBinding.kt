/*
 * Resolves the connection report's views by id once, when bind runs, and keeps them as non-null
 * fields; a missing id makes bind throw.
 */
package com.pelsavex.network.wire.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.shimmer.ShimmerFrameLayout
import com.pelsavex.network.wire.R
import com.pelsavex.network.wire.admob.adview.TemplateView

/** Binding for R.layout.wf_report, the connection report. */
class WfReportBinding private constructor(val root: View) {
    val layoutSuccess: LinearLayout = root.findViewById(R.id.layout_success)
    /**
     * The shimmer view and the ad template sit under separate ids, so each can be shown or hidden
     * on its own.
     */
    val layoutAdview: ShimmerFrameLayout = root.findViewById(R.id.layout_adview)
    val adTemplate: TemplateView = root.findViewById(R.id.ad_template)
    val ivServerIcon: ImageView = root.findViewById(R.id.iv_server_icon)
    val tvServerIp: TextView = root.findViewById(R.id.tv_server_ip)
    val tvServerName: TextView = root.findViewById(R.id.tv_server_name)
    val tvPingValue: TextView = root.findViewById(R.id.tv_ping_value)
    val tvLoad: TextView = root.findViewById(R.id.tv_load)
    /**
     * Hours, minutes and seconds each have their own text view, so the caller formats each part
     * separately.
     */
    val tvHour: TextView = root.findViewById(R.id.tv_hour)
    val tvMinute: TextView = root.findViewById(R.id.tv_minute)
    val tvSecond: TextView = root.findViewById(R.id.tv_second)
    val btnBack: ImageView = root.findViewById(R.id.btn_back)
    /**
     * The download and upload values are kept apart from their units.
     */
    val tvDownloadValue: TextView = root.findViewById(R.id.tv_download_value)
    val tvDownloadUnit: TextView = root.findViewById(R.id.tv_download_unit)
    val tvUploadValue: TextView = root.findViewById(R.id.tv_upload_value)
    val tvUploadUnit: TextView = root.findViewById(R.id.tv_upload_unit)

    companion object {
        @JvmStatic
        fun bind(view: View): WfReportBinding = WfReportBinding(view)
    }
}
