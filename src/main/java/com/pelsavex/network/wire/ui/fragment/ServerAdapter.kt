/*
 * Binds server list rows, highlighting the row whose id matches the id stored in MMKV and
 * colouring its latency text by speed bands. The stored id is read once when the adapter is built.
 * A selection saved afterwards does not move the highlight until a new adapter is created.
 */
package com.pelsavex.network.wire.ui.fragment

import android.annotation.SuppressLint
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.mmkv.MMKV
import com.pelsavex.network.wire.R
import com.pelsavex.network.wire.api.data.ServerNames
import com.pelsavex.network.wire.api.data.WireServerAbout
import kotlin.math.min
import unnamed.ItemServerBinding
import unnamed.bindHolder
import unnamed.hide
import unnamed.loadImage
import unnamed.show

class ServerAdapter : BaseQuickAdapter<WireServerAbout<ServerNames>, BaseViewHolder>(R.layout.b9) {
    val selectedServerId: Long = MMKV.mmkvWithID("wp_proxy_connection_info")
        .decodeLong("key_server_nd_id")

    @SuppressLint("SetTextI18n")
    public override fun convert(holder: BaseViewHolder, item: WireServerAbout<ServerNames>) {
        val viewBinding = holder.bindHolder(ItemServerBinding::bind)

        if (item.id == selectedServerId) {
            viewBinding.container.setBackgroundResource(R.drawable.c4)
            viewBinding.ivSelect.show()
        } else {
            viewBinding.container.setBackgroundResource(R.drawable.bv)
            viewBinding.ivSelect.hide()
        }

        viewBinding.tvName.text = item.serverNames?.en

        item.enSimpleName?.let { icon ->
            viewBinding.ivServerIcon.loadImage(icon)
        }

        // Displayed latency is capped at 460 ms
        val delay = min(item.delay, 460)
        viewBinding.tvDelay.text = "$delay ms"

        // The selected row always uses one colour. Other rows pick a colour from the capped delay:
        // 150 ms falls in the first band, 300 ms in the second, and anything above 380, including
        // a capped 460, in the third.
        if (item.id == selectedServerId)
            viewBinding.tvDelay.setTextColor(context.resources.getColor(R.color.al))
        else
            when {
                delay <= 200 -> viewBinding.tvDelay.setTextColor(context.resources.getColor(R.color.az))
                delay <= 380 -> viewBinding.tvDelay.setTextColor(context.resources.getColor(R.color.b1))
                else -> viewBinding.tvDelay.setTextColor(context.resources.getColor(R.color.b2))
            }
    }
}
