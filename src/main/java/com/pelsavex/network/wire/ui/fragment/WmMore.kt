/*
 * A menu screen whose lazyInitView attaches a clickDebounce handler to each row of the bound
 * layout. Each handler pops the back stack, navigates to another destination (some with a bundle),
 * or opens the system share chooser. The privacy and help rows both go to R.id.t and differ only
 * in the page address put under "key_url". Nothing is loaded or observed, so requestData and
 * observeData stay empty.
 */
package com.pelsavex.network.wire.ui.fragment

import android.content.Intent
import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.pelsavex.network.wire.R
import com.pelsavex.network.wire.base.BaseFragment
import unnamed.WfMoreBinding
import com.pelsavex.network.wire.util.clickDebounce
import com.pelsavex.network.wire.util.navigateWithArgs
import com.pelsavex.network.wire.util.safeNavigate
import com.pelsavex.network.wire.util.viewBinding

class WmMore : BaseFragment() {
    val viewBind by viewBinding(WfMoreBinding::bind)

    override fun fBack() {
        findNavController().popBackStack()
    }

    override fun layoutView(): View = getLayoutView(R.layout.dx)

    override fun lazyInitView() {
        viewBind.ivBack.clickDebounce {
            fBack()
        }

        viewBind.tvTest.clickDebounce {
            // The flag travels under "key_test", so this key string must match the one the
            // receiving destination reads.
            findNavController().navigateWithArgs(R.id.sm, bundleOf("key_test" to true))
        }

        viewBind.tvSl.clickDebounce {
            findNavController().safeNavigate(R.id.sl)
        }

        viewBind.tvShare.clickDebounce {
            // getString needs an attached context and throws without one, so a click that arrives
            // after the fragment is detached is dropped here.
            if (context != null) {
                val sendIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, getString(R.string.su)) // 要分享的文本
                }

                // The chooser makes the user pick a target app each time, titled with R.string.st.
                val shareIntent = Intent.createChooser(sendIntent, getString(R.string.st))
                startActivity(shareIntent)
            }
        }

        viewBind.tvPrivacy.clickDebounce {
            val webUrl = "https://app-site.example/PrivacyPolicy.html"
            findNavController().navigateWithArgs(R.id.t, bundleOf("key_url" to webUrl))
        }

        viewBind.tvHelp.clickDebounce {
            val webUrl = "https://app-site.example/Help.html"
            findNavController().navigateWithArgs(R.id.t, bundleOf("key_url" to webUrl))
        }

        viewBind.tvSk.clickDebounce {
            findNavController().safeNavigate(R.id.sk)
        }

        viewBind.tvSn.clickDebounce {
            findNavController().safeNavigate(R.id.sn)
        }
    }

    override fun requestData() {

    }

    override fun observeData() {

    }
}
