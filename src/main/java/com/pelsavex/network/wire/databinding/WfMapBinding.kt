/*
 * Resolves the IP location page's views by id once, when bind runs; a missing id makes bind throw.
 */
package com.pelsavex.network.wire.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.pelsavex.network.wire.R

/** Binding for R.layout.wf_map, the IP location page. */
class WfMapBinding private constructor(val root: View) {
    val ivBack: ImageView = root.findViewById(R.id.iv_back)
    /**
     * A plain FrameLayout container; nothing in this binding fills it.
     */
    val mapContainer: FrameLayout = root.findViewById(R.id.map_container)
    val tvIp: TextView = root.findViewById(R.id.tv_ip)
    val tvCountry: TextView = root.findViewById(R.id.tv_country)
    val tvLatitude: TextView = root.findViewById(R.id.tv_latitude)
    val tvLongitude: TextView = root.findViewById(R.id.tv_longitude)
    val tvRegion: TextView = root.findViewById(R.id.tv_region)
    val ivServerIcon: ImageView = root.findViewById(R.id.iv_server_icon)

    companion object {
        @JvmStatic
        fun bind(view: View): WfMapBinding = WfMapBinding(view)
    }
}
