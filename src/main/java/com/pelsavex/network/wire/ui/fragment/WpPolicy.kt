/*
 * Shows the policy text and reports the user's answer on the LiveEventBus channel
 * "wire_privacy_back": the back icon posts false, agreeing posts true, and both then pop the back
 * stack. Agreeing also logs an analytics event with a device id and stores "wp_new_user" as false
 * in the default MMKV instance.
 */
package com.pelsavex.network.wire.ui.fragment

import android.text.method.ScrollingMovementMethod
import android.view.View
import androidx.navigation.fragment.findNavController
import com.google.firebase.Firebase
import com.google.firebase.analytics.ParametersBuilder
import com.google.firebase.analytics.analytics
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mmkv.MMKV
import com.pelsavex.network.wire.R
import com.pelsavex.network.wire.base.BaseFragment
import unnamed.WfPolicyBinding
import com.pelsavex.network.wire.util.DeviceUtil
import com.pelsavex.network.wire.util.clickDebounce
import com.pelsavex.network.wire.util.viewBinding

class WpPolicy : BaseFragment() {
    val viewBind by viewBinding(WfPolicyBinding::bind)

    override fun fBack() {
    }

    override fun layoutView(): View = getLayoutView(R.layout.dy)

    override fun lazyInitView() {
        // Lets the TextView scroll its own text when the text is longer than the view.
        viewBind.tvContent.movementMethod = ScrollingMovementMethod.getInstance()

        viewBind.ivBack.clickDebounce {
            LiveEventBus.get<Boolean>("wire_privacy_back").post(false)
            findNavController().popBackStack()
        }

        viewBind.tvAgree.clickDebounce {
            Firebase.analytics.logEvent("agree_policy", ParametersBuilder().apply {
                param("dev_id", DeviceUtil.getUniqueDeviceId())
            }.bundle)

            LiveEventBus.get<Boolean>("wire_privacy_back").post(true)

            // Unlike the posted event, this flag stays stored across app restarts.
            MMKV.defaultMMKV().encode("wp_new_user", false)

            findNavController().popBackStack()
        }
    }

    override fun requestData() {
    }

    override fun observeData() {
    }
}
