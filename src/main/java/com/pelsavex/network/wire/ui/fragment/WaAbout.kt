/*
 * About screen that shows the app version and offers back navigation and a link to the privacy
 * policy page. Clicks are registered with setOnThrottledClick, and both the back arrow and fBack
 * pop the navigation back stack.
 */
package com.pelsavex.network.wire.ui.fragment

import android.annotation.SuppressLint
import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.pelsavex.network.wire.R
import com.pelsavex.network.wire.base.BaseFragment
import unnamed.WfAboutBinding
import unnamed.getVersionName
import unnamed.navigateTo
import unnamed.pair
import unnamed.setOnThrottledClick
import unnamed.viewBinding

class WaAbout : BaseFragment() {
    val viewBind by viewBinding(WfAboutBinding::bind)

    @SuppressLint("SetTextI18n")
    override fun lazyInitView() {
        with(viewBind) {
            // When there is no context or the version name is null, a fixed fallback version is
            // shown, still prefixed with "v".
            tvVersion.text = "v${context?.getVersionName() ?: "1.0.0"}"

            ivBack.setOnThrottledClick { fBack() }

            tvPrivacy.setOnThrottledClick {
                // The destination receives the page address under the "key_url" argument.
                findNavController().navigateTo(
                    R.id.t,
                    bundleOf(
                        pair(
                            "key_url",
                            "https://app.example/PrivacyPolicy.html"
                        )
                    )
                )
            }
        }
    }

    override fun fBack() {
        findNavController().popBackStack()
    }

    override fun requestData() {
    }

    override fun observeData() {
    }

    override fun layoutView(): View {
        return getLayoutView(R.layout.ds)
    }
}
