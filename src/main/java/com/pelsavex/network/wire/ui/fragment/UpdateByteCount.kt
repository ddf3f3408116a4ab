/*
 * Refreshes the home screen's sent and received readouts, showing formatted byte counts while the
 * proxy is on and fixed string resources otherwise.
 */
package com.pelsavex.network.wire.ui.fragment

import com.pelsavex.network.wire.admob.base.AdsConfig
import com.pelsavex.network.wire.config.WireVPNConfig
import com.pelsavex.network.wire.R
import unnamed.formatBytes as format

internal fun updateByteCount(outBytes: Long, inBytes: Long, home: WireHome) {
    if (WireVPNConfig.ProxyState.ON == WireVPNConfig.proxyState) {
        if (AdsConfig.isFullscreenEnabled()) {
            // While the fullscreen flag is set, updates are skipped and the last shown counts stay
            // on screen.
            return
        }
        // A readout is written only when its formatted text splits on spaces into exactly two
        // parts, value then unit; otherwise it keeps its old text.
        val sent = format(outBytes).split(" ")
        val received = format(inBytes).split(" ")

        // 更新UI显示
        if (sent.size == 2) {
            // A null binding makes each write a no-op.
            WireHome.getBinding(home)?.tvSentValue?.text = sent[0]
            WireHome.getBinding(home)?.tvSentUnit?.text = sent[1]
        }
        if (received.size == 2) {
            WireHome.getBinding(home)?.tvReceivedValue?.text = received[0]
            WireHome.getBinding(home)?.tvReceivedUnit?.text = received[1]
        }
    } else {
        WireHome.getBinding(home)?.tvSentValue?.text = home.getString(R.string.f)
        WireHome.getBinding(home)?.tvSentUnit?.text = home.getString(R.string.j)
        WireHome.getBinding(home)?.tvReceivedValue?.text = home.getString(R.string.f)
        WireHome.getBinding(home)?.tvReceivedUnit?.text = home.getString(R.string.j)
    }
}
