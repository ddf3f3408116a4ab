/*
 * Mirrors four on/off switches into the MMKV instance "wp_proxy_setting". lazyInitView reads each
 * key, which defaults to false when it was never written, and sets the switches before it attaches
 * any listener, so restoring the saved state writes nothing back. Each listener passes the new
 * state to a companion helper, which encodes it under the same key it was read from.
 */
package com.pelsavex.network.wire.ui.fragment

import android.view.View
import android.widget.CompoundButton
import androidx.navigation.fragment.findNavController
import com.tencent.mmkv.MMKV
import com.pelsavex.network.wire.R
import com.pelsavex.network.wire.base.BaseFragment
import unnamed.WfSettingBinding
import com.pelsavex.network.wire.util.clickDebounce
import com.pelsavex.network.wire.util.viewBinding

class WsSet : BaseFragment() {
    val viewBind by viewBinding(WfSettingBinding::bind)

    override fun fBack() {
        findNavController().popBackStack()
    }


    override fun layoutView(): View = getLayoutView(R.layout.e1)

    override fun lazyInitView() {
        //  初始化信息
        val mmkv = MMKV.mmkvWithID("wp_proxy_setting")
        // Each key here must match the one its save helper writes; otherwise the switch would show
        // a value that toggling never changes.
        val allowLan = mmkv.decodeBool("key_allow_lan", false)
        val allowPush = mmkv.decodeBool("key_allow_push", false)
        val allowConnect = mmkv.decodeBool("key_allow_auto_connect", false)
        val allowRetry = mmkv.decodeBool("key_allow_auto_retry", false)

        viewBind.swLan.isChecked = allowLan
        viewBind.swAutoRetry.isChecked = allowRetry
        viewBind.swAutoConnect.isChecked = allowConnect
        viewBind.swPush.isChecked = allowPush

        //  点击
        viewBind.ivBack.clickDebounce {
            fBack()
        }

        // Attached after isChecked was set; attaching first would make the restore above fire
        // every listener once.
        viewBind.swPush.setOnCheckedChangeListener { buttonView, isChecked ->
            saveAllowPush(mmkv, buttonView, isChecked)
        }

        viewBind.swLan.setOnCheckedChangeListener { buttonView, isChecked ->
            saveAllowLan(mmkv, buttonView, isChecked)
        }

        viewBind.swAutoRetry.setOnCheckedChangeListener { buttonView, isChecked ->
            saveAllowAutoRetry(mmkv, buttonView, isChecked)
        }

        viewBind.swAutoConnect.setOnCheckedChangeListener { buttonView, isChecked ->
            saveAllowAutoConnect(mmkv, buttonView, isChecked)
        }
    }

    override fun requestData() {

    }

    override fun observeData() {
    }

    companion object {
        //  保存选择
        private fun saveAllowLan(mmkv: MMKV, view: CompoundButton?, isChecked: Boolean) {
            mmkv.encode("key_allow_lan", isChecked)
        }

        private fun saveAllowAutoRetry(mmkv: MMKV, view: CompoundButton?, isChecked: Boolean) {
            mmkv.encode("key_allow_auto_retry", isChecked)
        }

        private fun saveAllowPush(mmkv: MMKV, view: CompoundButton?, isChecked: Boolean) {
            mmkv.encode("key_allow_push", isChecked)
        }

        private fun saveAllowAutoConnect(mmkv: MMKV, view: CompoundButton?, isChecked: Boolean) {
            mmkv.encode("key_allow_auto_connect", isChecked)
        }
    }
}
