/*
 * Counts down the given time once per second, ignores the ticks, and at the end logs and turns the
 * fullscreen flag back on.
 */
package com.pelsavex.network.wire.ui.fragment

import android.os.CountDownTimer
import com.pelsavex.network.wire.admob.base.AdsConfig
import com.pelsavex.network.wire.util.ext.AdLog

private class ShowBannerTimer(millisInFuture: Long,): CountDownTimer(millisInFuture, /* countDownInterval= */ 1000L){
    override fun onTick(millisUntilFinished: Long){}
    override fun onFinish() {
        AdLog.log("showBannerTimer onFinish", "ADS_showNativeAd")
        AdsConfig.setFullscreenEnabled(true)
    }
}
