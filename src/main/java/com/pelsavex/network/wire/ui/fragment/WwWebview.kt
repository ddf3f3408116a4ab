/*
 * Shows a web page inside a fragment: the URL comes lazily from the "key_url" argument when the
 * view is set up and is loaded into the bound WebView. A debounced back button calls fBack, which
 * pops the navigation back stack, and the nested client reloads each link the WebView asks about
 * in the same view.
 */
package com.pelsavex.network.wire.ui.fragment

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.navigation.fragment.findNavController
import com.pelsavex.network.wire.R
import com.pelsavex.network.wire.base.BaseFragment
import com.pelsavex.network.wire.databinding.WfWebviewBinding
import com.pelsavex.network.wire.util.FragmentViewBindingDelegate
import unnamed.setOnDebounceClick

class WwWebview : BaseFragment() {

    companion object {

    }

    val viewBind by FragmentViewBindingDelegate(this, WfWebviewBinding::bind)

    override fun layoutView() = getLayoutView(R.layout.e2)

    override fun requestData() {

    }

    // Page to open, passed in the fragment arguments; empty when missing
    val pageUrl: String by lazy {
        arguments?.getString("key_url") ?: ""
    }

    override fun lazyInitView() {
        viewBind.backView.setOnDebounceClick {
            fBack()
        }
        viewBind.webView.apply {
            settings.apply {
                // Together these lay the page out at its wide viewport and zoom out so it fits the
                // screen width.
                useWideViewPort = true
                loadWithOverviewMode = true
            }
            webViewClient = UrlWebViewClient()
            // The first read of pageUrl happens here, so the arguments must already be set when
            // lazyInitView runs.
            loadUrl(pageUrl)
        }
    }

    override fun fBack() {
        findNavController().popBackStack()
    }

    override fun observeData() {

    }

    // Keeps every navigation inside this WebView
    class UrlWebViewClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(
            view: WebView, request: WebResourceRequest
        ): Boolean {
            view.loadUrl(request.url.toString())
            // Returning true cancels the WebView's own handling of this request, so the explicit
            // loadUrl above is the only load.
            return true
        }

    }

}
