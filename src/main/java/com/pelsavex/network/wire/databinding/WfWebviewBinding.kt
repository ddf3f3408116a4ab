/*
 * Looks up the web page screen's back image and WebView by id once, when bind runs.
 */
package com.pelsavex.network.wire.databinding

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import com.pelsavex.network.wire.R

/** Binding for R.layout.e2, the web page screen. */
class WfWebviewBinding private constructor(val root: View) {
    val backView: ImageView = root.findViewById(R.id.back_view)
    val webView: WebView = root.findViewById(R.id.web_view)

    companion object {
        @JvmStatic
        fun bind(view: View): WfWebviewBinding = WfWebviewBinding(view)
    }
}
